/*
 * Turns a user reply into an Api.UserIdResult for a suspended coroutine. Unlike
 * UserIdErrorCallback it ignores HTTP status codes. Any non-2xx reply, whose body Retrofit leaves
 * null, resumes as (null, null), and only a network failure sets the "network error" text.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.model.UserModel
import jp.co.welvelix.growsnap.common.Log

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

public class UserIdCallback(private val ret: Continuation<Api.UserIdResult>): Callback<UserModel> {
    override fun onResponse(call: Call<UserModel>, response: Response<UserModel>) {
        val model = response.body()
        if (model?.status == 600) {
            Api.apiInterface?.onAlertMessage(model!!.message)
        } else if (model == null) {
            ret.resume(Api.UserIdResult(null, null))
        } else {
            ret.resume(Api.UserIdResult(model, null))
        }
    }

    override fun onFailure(call: Call<UserModel>, t: Throwable) {
        Log.log("call onFailure")
        if (Api.apiInterface != null) {
            Api.apiInterface?.onFailure(t)
        }

        ret.resume(Api.UserIdResult(null, "network error"))
    }
}
