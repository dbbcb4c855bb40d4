/*
 * Registers a device token and endpoint with the account token endpoint and reports the reply to a
 * callback. Invoking the instance enqueues the request; status 600 is routed to the alert hook,
 * and any other reply or an empty body reaches the callback.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Accounts
import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.api.model.UpdateSnsTokenModel
import jp.co.welvelix.growsnap.common.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class UpdateSnsTokenAction(
    private val deviceToken: String,
    private val endpoint: String,
    private val callback: (model: StatusCodeModel?) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        val model = UpdateSnsTokenModel()
        model.deviceToken = deviceToken
        model.snsEndpoint = endpoint

        ApiService.service(Accounts::class.java)
            .updateToken(updateSnsTokenModel = model)
            .enqueue(object : Callback<StatusCodeModel?> {
                override fun onResponse(
                    call: Call<StatusCodeModel?>,
                    response: Response<StatusCodeModel?>
                ) {
                    val model = response.body()

                    // Status 600 sends its message to Api.apiInterface instead of the callback.
                    if (model?.status == 600) {
                        Api.apiInterface?.onAlertMessage(model!!.message)
                    } else if (model != null) {
                        callback(model)
                    } else {
                        callback(null)
                    }
                }

                // Unlike the notification settings action, a failure is only logged and passed to
                // the callback as null, and Api.apiInterface is not told.
                override fun onFailure(call: Call<StatusCodeModel?>, t: Throwable) {
                    Log.log("POST /{mode}/api/accounts/udate_token onFailure")
                    callback(null)
                }
            })
    }
}
