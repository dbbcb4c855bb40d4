/*
 * Turns a Retrofit UserModel reply into the result of a suspended coroutine by resuming the given
 * Continuation, sends status-600 replies to the app-wide alert hook, and reports transport
 * failures.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.model.UserModel
import jp.co.welvelix.growsnap.common.Log

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class SigninCallback(private val result: Continuation<UserModel?>) : Callback<UserModel> {
    override fun onResponse(call: Call<UserModel>, response: Response<UserModel>) {
        Log.log("call onResponse")
        // With no body, user?.status is null, which differs from 600, so the coroutine resumes
        // with null.
        val user = response.body()
        // status 600 carries a message to show instead of a result
        if (user?.status != 600) {
            result.resume(user)
        } else {
            Api.apiInterface?.onAlertMessage(user.message)
        }

    }

    override fun onFailure(call: Call<UserModel>, t: Throwable) {
        Log.log("call onFailure")
        Api.apiInterface?.onFailure(t)
        val user = UserModel()
        user.message = "network error"
        result.resume(user)
    }
}
