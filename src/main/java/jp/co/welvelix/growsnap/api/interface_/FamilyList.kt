package jp.co.welvelix.growsnap.api.interface_

import jp.co.welvelix.growsnap.api.model.DeleteFamilyModel
import jp.co.welvelix.growsnap.api.model.EditUserModel
import jp.co.welvelix.growsnap.api.model.FamilyListModel
import jp.co.welvelix.growsnap.api.model.RegisterFamilyModel
import jp.co.welvelix.growsnap.api.model.StatusCodeModel

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 *ファミリー 家族
 */
interface FamilyList {

    /** 家族リスト取得 */
    @GET("/{mode}/api/children/family_list/{account_list_id}")
    fun getFamilyList(
        @Path("account_list_id") accountListId: Int,
        @Path("mode") mode: String = APIMode.mode
    ): Call<FamilyListModel>

    /** 家族新規登録 */
    @POST("/{mode}/api/children/family_regist")
    fun registerFamily(
        @Body family: RegisterFamilyModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<StatusCodeModel>

    /** 家族編集 */
    @POST("/{mode}/api/children/family_regist")
    fun registerUser(
        @Body user: EditUserModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<StatusCodeModel>

    /** 家族削除 */
    @POST("/{mode}/api/children/family_delete")
    fun deleteFamily(
        @Body family: DeleteFamilyModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<StatusCodeModel>
}
