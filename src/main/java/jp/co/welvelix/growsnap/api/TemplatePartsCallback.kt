/*
 * Delivers a template-parts reply as a raw String to the request's continuation. A failure resumes
 * with the text "network error" rather than null, so null only means a reply with no body, such as
 * a non-2xx status.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.common.Log

import kotlin.coroutines.resume

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class TemplatePartsCallback(val request: TemplatePartsLambda)  : Callback<String> {
    override fun onResponse(call: Call<String>, response: Response<String>) {
        Log.log("call onResponse")
        val model = response.body()

        request.result.resume(model)
    }

    override fun onFailure(call: Call<String> , t: Throwable) {
        Log.log("call onFailure")
        if (Api.apiInterface != null) {
            // The close action passed here reaches request.closeCallback.
            Api.apiInterface?.onFailure(t, TemplatePartsCloseLambda(this))
        }

        request.result.resume("network error")
    }
}
