/*
 * Fetches the campaign banner for an account and app version and passes the CampaignBannerModel to
 * callback. The account id and hash come from the constructor, and the call is enqueued, so
 * callback runs later from Retrofit.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Home
import jp.co.welvelix.growsnap.api.model.CampaignBannerModel
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.versionString

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class GetCampaignBannerLambda(
    private val accountListId: Int,
    private val hash: String,
    private val callback: (CampaignBannerModel?) -> Unit
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        ApiService
            .service(Home::class.java)
            .getCampaignBanner(
                accountListId = accountListId,
                hash = hash,
                appVersion = versionString.split("-")[0]
            )
            .enqueue(object : Callback<CampaignBannerModel> {
                override fun onResponse(
                    call: Call<CampaignBannerModel>,
                    response: Response<CampaignBannerModel>
                ) {
                    Log.log("call onResponse")
                    val resp = response.body()
                    // Status 600 carries a message to be shown as an alert
                    if (resp?.status == 600) {
                        // callback is not called on this branch; only the alert is raised.
                        Api.apiInterface?.onAlertMessage(resp.message)
                    } else {
                        callback(resp)
                    }
                }

                override fun onFailure(call: Call<CampaignBannerModel>, t: Throwable) {
                    Log.log("call onFailure")
                    Api.apiInterface?.onFailure(t)
                    // A null passed to callback can also come from a non-2xx response, which
                    // reaches the else branch above with a null body.
                    callback(null)
                }
            })
    }
}
