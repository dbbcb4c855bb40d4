/*
 * Resumes a coroutine with the UserModel parsed from a Retrofit reply and routes a status-600
 * reply's message to the alert hook. On a transport failure it reports the Throwable and resumes
 * with null.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.model.UserModel
import jp.co.welvelix.growsnap.common.Log

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class SignupCallback(private val result: Continuation<UserModel?>) : Callback<UserModel> {
    override fun onResponse(call: Call<UserModel>, response: Response<UserModel>) {
        Log.log("call onResponse")
        val user = response.body()
        // A null body also resumes with null here.
        if (user?.status != 600) {
            result.resume(user)
        } else {
            Api.apiInterface?.onAlertMessage(user.message)
        }
    }

    override fun onFailure(call: Call<UserModel>, t: Throwable) {
        Log.log("call onFailure")
        Api.apiInterface?.onFailure(t)
        result.resume(null)
    }
}
