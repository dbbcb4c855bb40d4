/*
 * Sends the user's notification switches to the settings endpoint and hands the server reply to a
 * callback. Invoking the instance builds the request body and enqueues it asynchronously, and the
 * Retrofit callback decides whether the reply goes to the app-wide alert hook or to the caller.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Accounts
import jp.co.welvelix.growsnap.api.model.PostNotificationSettingModel
import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.common.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class UpdateNotificationSettingAction(
    private val mailMagazine: Boolean,
    private val notificationCustomerFlg: Boolean,
    private val notificationNewsFlg: Boolean,
    private val notificationEventFlg: Boolean,
    private val notificationLikeFlg: Boolean,
    private val accountListId: Int,
    private val hash: String,
    private val callback: (model: StatusCodeModel?) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        val model = PostNotificationSettingModel()
        model.accountListId = accountListId
        model.hash = hash
        // The body carries each switch as 1 for true and 0 for false, e.g. notificationLikeFlg =
        // true is sent as notificationNiceFlg = 1.
        model.magazine = if (mailMagazine) 1 else 0
        model.notificationCustomerFlg = if (notificationCustomerFlg) 1 else 0
        model.notificationNewsFlg = if (notificationNewsFlg) 1 else 0
        model.notificationEventFlg = if (notificationEventFlg) 1 else 0
        model.notificationNiceFlg = if (notificationLikeFlg) 1 else 0

        ApiService.service(Accounts::class.java)
            .updateNotificationSettings(notificationSetting = model)
            .enqueue(object : Callback<StatusCodeModel?> {
                override fun onResponse(
                    call: Call<StatusCodeModel?>,
                    response: Response<StatusCodeModel?>
                ) {
                    val model = response.body()

                    // A status of 600 shows its message through Api.apiInterface, and the callback
                    // is not called in that case.
                    if (model?.status == 600) {
                        Api.apiInterface?.onAlertMessage(model!!.message)
                    } else if (model != null) {
                        callback(model)
                    } else {
                        callback(null)
                    }
                }

                // On a transport failure the error goes to the shared failure hook and the
                // callback still receives null, the same value it gets for an empty body.
                override fun onFailure(call: Call<StatusCodeModel?>, t: Throwable) {
                    Log.log("GET /{mode}/api/settings/push onFailure")
                    Api.apiInterface?.onFailure(t)
                    callback(null)
                }
            })
    }
}
