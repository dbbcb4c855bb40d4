/*
 * Sends the given EditUserModel through editSelfAccount and resumes a coroutine Continuation with
 * the resulting StatusCodeModel. The request is enqueued, so the suspended caller continues only
 * once Retrofit calls back.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Accounts
import jp.co.welvelix.growsnap.api.model.EditUserModel
import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.common.Log

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class EditUserLambda(
    private val result: Continuation<StatusCodeModel?>,
    private val user: EditUserModel
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        ApiService.service(Accounts::class.java).editSelfAccount(user).enqueue(object : Callback<StatusCodeModel> {
            override fun onResponse(call: Call<StatusCodeModel>, response: Response<StatusCodeModel>) {
                Log.log("call onResponse")
                val resp = response.body()
                // Status 600 carries a message to be shown as an alert
                if (resp?.status == 600) {
                    Api.apiInterface?.onAlertMessage(resp.message)
                    return
                }
                // response.body() is read again but is the same value as resp; it is null for a
                // non-2xx response.
                result.resume(response.body())
            }

            override fun onFailure(call: Call<StatusCodeModel>, t: Throwable) {
                Log.log("call onFailure")
                Api.apiInterface?.onFailure(t)
                // On transport failure the caller gets a local model with message "network error"
                // instead of null.
                result.resume(StatusCodeModel().apply { message = "network error" })
            }
        })
    }
}
