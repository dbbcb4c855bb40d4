/*
 * Links tags to growsnaps through the Tags API and hands the response to a suspended coroutine by
 * resuming the given Continuation. invoke ignores its Boolean argument and enqueues the call. The
 * Retrofit callback then resumes the continuation with the body, with null, or with a model
 * carrying an error message.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Tags
import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.api.model.TagConnectGsModel
import jp.co.welvelix.growsnap.common.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterTagWithGrowsnapsLambda(
    private val result: Continuation<StatusCodeModel?>,
    private val data: TagConnectGsModel
) : (Boolean) -> Unit {

    override fun invoke(p1: Boolean) {
        ApiService.service(Tags::class.java)
            .registerTagWithGrowsnaps(data)
            .enqueue(object : Callback<StatusCodeModel> {
                override fun onResponse(
                    call: Call<StatusCodeModel>,
                    response: Response<StatusCodeModel>
                ) {
                    Log.log("call onResponse")
                    val res = response.body()
                    // A body status of 600 shows the message as an alert and returns before the
                    // continuation is resumed.
                    if(res?.status != null && res.status == 600){
                        //アラートを表示
                        Api.apiInterface?.onAlertMessage(res.message)
                        return
                    }
                    // A missing body resumes with null, so the caller can tell it apart from a
                    // transport failure.
                    if (res == null) {
                        result.resume(null)
                    } else {
                        result.resume(res)
                    }
                }

                override fun onFailure(call: Call<StatusCodeModel>, t: Throwable) {
                    Log.log("call onFailure")
                    Api.apiInterface?.onFailure(t)
                    // On transport failure the caller gets a fresh model whose message is "network
                    // error", not null.
                    result.resume(StatusCodeModel().apply {
                        message = "network error"
                    })
                }
            })
    }
}
