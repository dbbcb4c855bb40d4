/*
 * Registers one tag through the Tags API and delivers the result to a suspended coroutine through
 * the Continuation passed in. invoke ignores its Boolean argument and enqueues the request. The
 * Retrofit callback later resumes that continuation on each outcome except status 600.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Tags
import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.api.model.TagModel
import jp.co.welvelix.growsnap.common.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterTagsLambda(
    private val result: Continuation<StatusCodeModel?>,
    private val tag: TagModel
) : (Boolean) -> Unit {

    override fun invoke(p1: Boolean) {
        ApiService.service(Tags::class.java)
            .registerTags(tag)
            .enqueue(object : Callback<StatusCodeModel> {
                override fun onResponse(
                    call: Call<StatusCodeModel>,
                    response: Response<StatusCodeModel>
                ) {
                    Log.log("call onResponse")
                    val res = response.body()
                    // Status 600 is handled by an alert alone, and the method returns without
                    // resuming.
                    if(res?.status != null && res.status == 600){
                        //アラートを表示
                        Api.apiInterface?.onAlertMessage(res.message)
                        return
                    }
                    // Both branches resume with the body itself, so null means the response
                    // carried no body.
                    if (res == null) {
                        result.resume(null)
                    } else {
                        result.resume(res)
                    }
                }

                override fun onFailure(call: Call<StatusCodeModel>, t: Throwable) {
                    Log.log("call onFailure")
                    Api.apiInterface?.onFailure(t)
                    // A failed call resumes with a new model whose message is set to "network
                    // error", so a failure is never reported as null.
                    result.resume(StatusCodeModel().apply {
                        message = "network error"
                    })
                }
            })
    }
}
