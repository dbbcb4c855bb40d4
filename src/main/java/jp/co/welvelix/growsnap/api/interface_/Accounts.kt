/*
 * Declares the Retrofit endpoints for accounts, sign-up and sign-in, mail changes, notification
 * settings, device tokens and account sharing. Every method fills the {mode} path segment from
 * APIMode.mode by default, so each request path starts with the configured mode. Callers pass only
 * the body or query values and receive a Call to execute or enqueue.
 */
package jp.co.welvelix.growsnap.api.interface_

import jp.co.welvelix.growsnap.api.model.AgreementModel
import jp.co.welvelix.growsnap.api.model.EditUserModel
import jp.co.welvelix.growsnap.api.model.MailConfirmUserModel
import jp.co.welvelix.growsnap.api.model.MailEditUserModel
import jp.co.welvelix.growsnap.api.model.MakeShareRequestModel
import jp.co.welvelix.growsnap.api.model.MakeShareResponseModel
import jp.co.welvelix.growsnap.api.model.NotificationSettingModel
import jp.co.welvelix.growsnap.api.model.PostNotificationSettingModel
import jp.co.welvelix.growsnap.api.model.ShareApproveReceiveModel
import jp.co.welvelix.growsnap.api.model.ShareApproveSendModel
import jp.co.welvelix.growsnap.api.model.SignInUserModel
import jp.co.welvelix.growsnap.api.model.SignUpAuthModel
import jp.co.welvelix.growsnap.api.model.SignUpUserModel
import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.api.model.UnregisterModel
import jp.co.welvelix.growsnap.api.model.UpdateSnsTokenModel
import jp.co.welvelix.growsnap.api.model.UserDetailModel
import jp.co.welvelix.growsnap.api.model.UserModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * ユーザー関連を担うclass
 */
interface Accounts {
    /**
     * Reads settings for one account, identified by the account_list_id and hash values sent as
     * query parameters.
     */
    @GET("/{mode}/api/app/settings/list")
    fun getNotificationSettings(
        @Path("mode") mode: String = APIMode.mode,
        @Query("account_list_id") accountListId: Int,
        @Query("hash") hash: String
    ): Call<NotificationSettingModel>

    /**
     * Uses the same account_list_id and hash query pair to fetch the account's own details.
     */
    @GET("/{mode}/api/app/accounts/detail")
    fun getSelfDetail(
        @Path("mode") mode: String = APIMode.mode,
        @Query("account_list_id") accountListId: Int,
        @Query("hash") hash: String
    ): Call<UserDetailModel>

    /**
     * 会員登録
     */
    @POST("/{mode}/api/app/accounts/signup")
    fun signup(
        @Body user: SignUpAuthModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<UserModel>

    /**
     * サインイン
     */
    @POST("/{mode}/api/app/accounts/signin")
    fun signin(
        @Body user: SignInUserModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<UserModel>

    /**
     * mailConfirm and mailChange take the same MailConfirmUserModel body and differ only in path.
     */
    @POST("/{mode}/api/accounts/mail_confirm")
    fun mailConfirm(
        @Body user: MailConfirmUserModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<StatusCodeModel>

    @POST("/{mode}/api/accounts/mail_change")
    fun mailChange(
        @Body user: MailConfirmUserModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<StatusCodeModel>

    @POST("/{mode}/api/accounts/mail_edit")
    fun mailEdit(
        @Body user: MailEditUserModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<StatusCodeModel>

    /**
     * 登録したユーザーのIDを取得する
     */
    @POST("/{mode}/api/app/accounts/make_user_id")
    fun makeUserId(
        @Body user: SignUpUserModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<UserModel>

    /**
     * サインインユーザーのID
     */
    @POST("/{mode}/api/app/accounts/make_user_id")
    fun makeUserId(
        @Body user: SignInUserModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<UserModel>

    /**
     * The response type is Unit, so callers get no model back, only whether the call succeeded or
     * failed.
     */
    @POST("/{mode}/api/app/accounts/unregist")
    fun unregister(
        @Body user: UnregisterModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<Unit>

    /**
     * Kotlin evaluates the default mode argument on every call, so the path follows the current
     * resource value instead of a value fixed when the service was built.
     */
    @POST("/{mode}/api/app/accounts/edit")
    fun editSelfAccount(
        @Body user: EditUserModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<StatusCodeModel>

    /**
     * agreement posts an AgreementModel and answers with the same StatusCodeModel shape as edit.
     */
    @POST("/{mode}/api/app/accounts/agreement")
    fun agreement(
        @Body user: AgreementModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<StatusCodeModel>

    /**
     * Here mode comes before the body, so callers must name the body argument, as the update
     * action does with notificationSetting = model. The nullable result type lets a missing body
     * reach callers as null.
     */
    @POST("/{mode}/api/app/settings/change")
    fun updateNotificationSettings(
        @Path("mode") mode: String = APIMode.mode,
        @Body notificationSetting: PostNotificationSettingModel
    ): Call<StatusCodeModel?>

    /**
     * Uses the same parameter order and nullable result as the settings update, and
     * UpdateSnsTokenAction is its caller.
     */
    @POST("/{mode}/api/app/accounts/update_token")
    fun updateToken(
        @Path("mode") mode: String = APIMode.mode,
        @Body updateSnsTokenModel: UpdateSnsTokenModel
    ): Call<StatusCodeModel?>

    /**
     * Mode comes first here too, so the request body must be passed by name.
     */
    @POST("/{mode}/api/app/accounts/make_share_temp")
    fun makeAccountShareTemp(
        @Path("mode") mode: String = APIMode.mode,
        @Body makeShareRequestModel: MakeShareRequestModel
    ): Call<MakeShareResponseModel>

    /**
     * Approval sends a ShareApproveSendModel and receives a ShareApproveReceiveModel, with the
     * body again passed by name after the defaulted mode.
     */
    @POST("/{mode}/api/app/accounts/approve_share")
    fun approveShare(
        @Path("mode") mode: String = APIMode.mode,
        @Body shareApproveSendModel: ShareApproveSendModel
    ): Call<ShareApproveReceiveModel>
}
