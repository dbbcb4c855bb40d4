/*
 * Submits an unregister request through the Accounts service and reports the outcome twice: to the
 * user through the app-wide alert hook, and to a waiting coroutine through the Continuation. The
 * request body combines the constructor's account id, email and user id with the hash that the
 * application instance holds when invoke runs. Alert text comes from string resources, so a
 * failure can tell a lost connection apart from a server problem.
 */
package jp.co.welvelix.growsnap.api

import android.content.Context

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.interface_.Accounts
import jp.co.welvelix.growsnap.api.model.UnregisterModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.common.isOnline

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Resumes once per invoke: true on an accepted reply, false on a refused one or a transport
 * failure.
 */
internal class UnregisterLambda(
    private val result: Continuation<Boolean>,
    private val accountListId: Int,
    private val email: String,
    private val cognitoUserId: String,
    private val context: Context
    ) : (Boolean) -> Unit {
    /**
     * The Boolean argument is not read.
     */
    override fun invoke(p1: Boolean) {
        val model = UnregisterModel()
        model.accountListId = accountListId
        model.hash = GrowsnapApplication.instance.hash
        model.email = email
        model.userId = cognitoUserId
        ApiService.service(Accounts::class.java).unregister(model)
            .enqueue(object : Callback<Unit> {
                override fun onFailure(call: Call<Unit>, t: Throwable) {
                    // isOnline is checked only after the call has failed, so the alert reflects
                    // connectivity at that moment and not when the request was sent.
                    if (context.isOnline()) {
                        Log.log("call onFaiure")
                        Api.apiInterface?.onAlertMessage(getStringFromResource(R.string.unregister_page_failure))
                    } else {
                        Log.log("network unconnected")
                        Api.apiInterface?.onAlertMessage(getStringFromResource(R.string.unregister_page_unconnected))
                    }
                    result.resume(false)
                }

                override fun onResponse(call: Call<Unit>, response: Response<Unit>) {
                    Log.log("call onResponce")
                    // Retrofit calls onResponse for any HTTP status, so a refused request gets the
                    // same failure alert as a failed call.
                    if (!response.isSuccessful) {
                        Api.apiInterface?.onAlertMessage(getStringFromResource(R.string.unregister_page_failure))
                    }
                    // Any code outside 200–299 resumes false.
                    result.resume(response.isSuccessful)
                }
            })
    }

}
