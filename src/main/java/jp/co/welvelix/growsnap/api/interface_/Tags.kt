/*
 * Declares the Retrofit calls for tags: listing an account's tags, registering a tag, and linking
 * a tag to growsnaps. Both POSTs return a status code.
 */
package jp.co.welvelix.growsnap.api.interface_

import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.api.model.TagConnectGsModel
import jp.co.welvelix.growsnap.api.model.TagModel
import jp.co.welvelix.growsnap.api.model.TagsListModel

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface Tags {
    /**
     * The account id and hash go in the query string, and the reply is parsed as a TagsListModel.
     */
    @GET("/{mode}/api/app/tags/list")
    fun getTagsList(@Path("mode") mode: String = APIMode.mode,
                    @Query("account_list_id") accountListId: Int,
                    @Query("hash") hash: String
    ): Call<TagsListModel>

    /**
     * Sends the whole TagModel as the JSON body.
     */
    @POST("/{mode}/api/app/tags/register")
    fun registerTags(@Body family : TagModel, @Path("mode") mode: String = APIMode.mode): Call<StatusCodeModel>

    /**
     * The TagConnectGsModel body carries the link data.
     */
    @POST("/{mode}/api/app/tags/growsnap_register")
    fun registerTagWithGrowsnaps(@Body tagData : TagConnectGsModel, @Path("mode") mode: String = APIMode.mode): Call<StatusCodeModel>

}
