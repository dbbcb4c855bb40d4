/*
 * Sends a mail address change for a Cognito user and delivers the StatusCodeModel through a
 * coroutine Continuation. invoke puts the constructor's user id and new address into a
 * MailEditUserModel and enqueues the call, and the suspended caller continues when onResponse or
 * onFailure runs.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Accounts
import jp.co.welvelix.growsnap.api.model.MailEditUserModel
import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.common.Log

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class EditMailLambda(
    private val result: Continuation<StatusCodeModel?>,
    private val cognitoUserId: String?,
    private val newEmail: String?
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        ApiService
            .service(Accounts::class.java)
            .mailEdit(MailEditUserModel().apply {
                // this@EditMailLambda is needed because the apply block's receiver has properties
                // with the same names; a plain cognitoUserId would assign the model's field to
                // itself.
                this.cognitoUserId = this@EditMailLambda.cognitoUserId
                this.newEmail = this@EditMailLambda.newEmail
            })
            .enqueue(object : Callback<StatusCodeModel> {
                override fun onResponse(
                    call: Call<StatusCodeModel>,
                    response: Response<StatusCodeModel>
                ) {
                    Log.log("call onResponse")
                    val resp = response.body()
                    // Status 600 carries a message to be shown as an alert
                    if (resp?.status == 600) {
                        Api.apiInterface?.onAlertMessage(resp.message)
                        return
                    }
                    // Resumes with null when Retrofit has no body, as for a non-2xx response.
                    result.resume(resp)
                }

                override fun onFailure(call: Call<StatusCodeModel>, t: Throwable) {
                    Log.log("call onFailure")
                    Api.apiInterface?.onFailure(t)
                    // Transport failure resumes with a local model carrying "network error" rather
                    // than null, so it differs from an empty response.
                    result.resume(StatusCodeModel().apply {
                        message = "network error"
                    })
                }
            })
    }
}
