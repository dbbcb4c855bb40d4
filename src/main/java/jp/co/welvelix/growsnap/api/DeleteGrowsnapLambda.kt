/*
 * Deletes one growsnap entry on the server and reports success as a Boolean. invoke fills a
 * GrowsnapDeleteModel from the account id and hash in GrowsnapApplication.instance plus the
 * constructor id, then enqueues the call, so the result arrives later through callback.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Growsnaps
import jp.co.welvelix.growsnap.api.model.CommonResultModel
import jp.co.welvelix.growsnap.api.model.GrowsnapDeleteModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class DeleteGrowsnapLambda(
    private val growsnapListId: Int,
    private val callback: (Boolean) -> Unit
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        val model = GrowsnapDeleteModel()
        model.account_list_id = GrowsnapApplication.instance.accountListId
        model.hash = GrowsnapApplication.instance.hash
        model.account_growsnap_id = growsnapListId
        ApiService.service(Growsnaps::class.java).deleteGrowsnap(model)
            .enqueue(object : Callback<CommonResultModel> {
                override fun onResponse(
                    call: Call<CommonResultModel>,
                    response: Response<CommonResultModel>
                ) {
                    // Status 600 is tested before the HTTP code, so such a body only raises the
                    // alert and callback is not called at all.
                    val resp = response.body()
                    // Status 600 carries a message to be shown as an alert
                    if (resp?.status == 600) {
                        Api.apiInterface?.onAlertMessage(resp.message)
                    } else if (response.code() == 200) {
                        // Also reached by a 200 with no body, since resp?.status is then null and
                        // not 600.
                        callback(true)
                    } else {
                        callback(false)
                    }
                }

                override fun onFailure(call: Call<CommonResultModel>, t: Throwable) {
                    Api.apiInterface?.onFailure(t)
                    callback(false)
                }
            })
    }
}
