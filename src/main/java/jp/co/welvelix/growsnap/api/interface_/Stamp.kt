/*
 * Declares a Retrofit GET that lists stamps for one account and template. It sends the id, hash
 * and template id as query parameters.
 */
package jp.co.welvelix.growsnap.api.interface_

import jp.co.welvelix.growsnap.api.model.StampModel

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface Stamp {
    /**
     * Since mode comes first and has a default, callers must name the later arguments to skip it.
     */
    @GET("/{mode}/api/app/growsnaps/stamp_list")
    fun getStampList(@Path("mode") mode: String = APIMode.mode,
                     @Query("account_list_id") accountListId: Int,
                     @Query("hash") hash: String,
                     @Query("template_id") templateId: Int
    ): Call<List<StampModel>>

}
