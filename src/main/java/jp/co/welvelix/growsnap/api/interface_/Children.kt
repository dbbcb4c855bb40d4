package jp.co.welvelix.growsnap.api.interface_

import jp.co.welvelix.growsnap.api.model.ChildListModel
import jp.co.welvelix.growsnap.api.model.ChildModel
import jp.co.welvelix.growsnap.api.model.StatusCodeModel

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 子どもプロフィール
 */
interface Children {

    /** お子さまリスト取得 */
    @GET("/{mode}/api/app/children/children_list/{account_list_id}")
    fun getChildrenList(
        @Path("account_list_id") accountListId: Int,
        @Path("mode") mode: String = APIMode.mode
    ): Call<ChildListModel>

    /** お子さま登録 */
    @POST("/{mode}/api/app/children/children_regist")
    fun registerChild(
        @Body children: ChildModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<StatusCodeModel>
}
