/*
 * Sends the current account list id and hash to the account-share-temp endpoint and hands the
 * reply to a suspended coroutine. Invoking it ignores the flag, enqueues the Retrofit call and
 * returns at once; the callback later resumes cont.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Accounts
import jp.co.welvelix.growsnap.api.model.MakeShareRequestModel
import jp.co.welvelix.growsnap.api.model.MakeShareResponseModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class MakeAccountShareTempLambda(private val cont: Continuation<MakeShareResponseModel?>) :
    ((Boolean) -> Unit) {
    override fun invoke(isConnect: Boolean) {
        // Both values come from the application singleton when invoke runs, not when the object is
        // built.
        val data = MakeShareRequestModel()
        data.accountListId = GrowsnapApplication.instance.accountListId
        data.hash = GrowsnapApplication.instance.hash
        ApiService.service(Accounts::class.java).makeAccountShareTemp(makeShareRequestModel = data).enqueue(object : Callback<MakeShareResponseModel> {
            override fun onResponse(call: Call<MakeShareResponseModel>, response: Response<MakeShareResponseModel>) {
                Log.log("call onResponse")
                // Retrofit yields a null body for non-2xx replies, so an HTTP error resumes cont
                // with null, just like a network failure.
                val model = response.body()
                if (model?.status == 600) {
                    Api.apiInterface?.onAlertMessage(model!!.message)
                } else {
                    cont.resume(model)
                }
            }
            override fun onFailure(call: Call<MakeShareResponseModel>, t: Throwable) {
                Log.log("call onFailure")
                if (Api.apiInterface != null) {
                    Api.apiInterface?.onFailure(t)
                }

                cont.resume(null)
            }
        })
    }
}
