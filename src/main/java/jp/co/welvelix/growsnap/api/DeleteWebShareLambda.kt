/*
 * Deletes the web share of one growsnap entry and hands the resulting ShareModel to callback.
 * invoke builds a ShareRegisterModel from the account id and hash in GrowsnapApplication.instance
 * plus the constructor id and enqueues the call. The caller receives the parsed body, null, or a
 * locally built ShareModel whose message is "network error".
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.WebShare
import jp.co.welvelix.growsnap.api.model.ShareModel
import jp.co.welvelix.growsnap.api.model.ShareRegisterModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class DeleteWebShareLambda(
    private val accountGrowsnapId: Int,
    private val callback: (ShareModel?) -> Unit
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        ApiService
            .service(WebShare::class.java)
            .deleteWebShare(shareRegisterModel = ShareRegisterModel().apply {
                account_list_id = GrowsnapApplication.instance.accountListId
                hash = GrowsnapApplication.instance.hash
                account_growsnap_id = accountGrowsnapId
            })
            .enqueue(object : Callback<ShareModel> {
                override fun onResponse(
                    call: Call<ShareModel>,
                    response: Response<ShareModel>
                ) {
                    val resp = response.body()
                    // Status 600 carries a message to be shown as an alert
                    if (resp?.status == 600) {
                        Api.apiInterface?.onAlertMessage(resp.message)
                        // Returning here means callback is not called for a status 600 body.
                        return
                    }
                    // Retrofit's body() is null for a non-2xx response, so callback can receive
                    // null here.
                    callback(response.body())
                }

                override fun onFailure(call: Call<ShareModel>, t: Throwable) {
                    Log.log("GET /{mode}/api/app/share/detail onFailure")
                    Api.apiInterface?.onFailure(t)
                    // Built locally so the caller still gets a model with a message when the
                    // request never completes.
                    callback(ShareModel().apply {
                        message = "network error"
                    })
                }
            })
    }
}
