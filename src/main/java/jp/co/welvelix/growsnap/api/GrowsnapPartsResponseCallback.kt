/*
 * Retrofit callback that turns the growsnap parts response into one resume of the requesting
 * lambda's continuation.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.common.Log
import kotlin.coroutines.resume
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GrowsnapPartsResponseCallback: Callback<String?> {
    val request: GrowsnapPartsRequestLambda

    constructor(request: GrowsnapPartsRequestLambda) {
        this.request = request
    }

    override fun onResponse(
            call: Call<String?>,
            response: Response<String?>
    ) {
        Log.log("call onResponse")
        // The body is null when the response is unsuccessful or has no body.
        request.result.resume(response.body())
    }

    override fun onFailure(call: Call<String?>, t: Throwable) {
        Log.log("call onFailure")
        // The failure handler gets a close lambda that runs the request's closeCallback whenever
        // it is invoked. The continuation then resumes with a fixed error string rather than null.
        Api.apiInterface?.onFailure(t, GrowsnapPartsCloseLambda(this))
        request.result.resume("network error")
    }
}
