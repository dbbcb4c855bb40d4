/*
 * Declares Retrofit calls for web shares: deleting a share, reading the shares of one growsnap,
 * and registering a new share. Both POSTs take a ShareRegisterModel body.
 */
package jp.co.welvelix.growsnap.api.interface_

import jp.co.welvelix.growsnap.api.model.ShareModel
import jp.co.welvelix.growsnap.api.model.ShareRegister
import jp.co.welvelix.growsnap.api.model.ShareRegisterModel

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface WebShare {
    /**
     * Delete replies with a single ShareModel, not a status code.
     */
    @POST("/{mode}/api/app/share/delete")
    fun deleteWebShare(@Path("mode") mode: String = APIMode.mode,
                       @Body shareRegisterModel: ShareRegisterModel
    ): Call<ShareModel>

    /**
     * Replies with a list, since one growsnap can have several shares.
     */
    @GET("/{mode}/api/app/share/detail")
    fun getWebShareDetail(@Path("mode") mode: String = APIMode.mode,
                          @Query("account_list_id") accountListId: Int,
                          @Query("hash") hash: String,
                          @Query("account_growsnap_id") accountGrowsnapId: Int
    ): Call<List<ShareModel>>

    /**
     * Registration replies with a ShareRegister object.
     */
    @POST("/{mode}/api/app/share/register")
    fun registerWabShare(@Path("mode") mode: String = APIMode.mode,
                         @Body shareRegisterModel: ShareRegisterModel
    ): Call<ShareRegister>

}
