/*
 * Updates a growsnap through the Growsnaps service and reports through a callback whether the
 * server confirmed it. Before sending, it stamps the application's hash onto the caller's
 * GrowsnapRegisterModel, so the passed object is changed. The callback gets null after a transport
 * failure, true for a 200 reply whose body has a growsnap_list_id, and false for any other reply.
 * A status-600 body only raises an alert.
 */
package jp.co.welvelix.growsnap.api

import java.net.HttpURLConnection

import jp.co.welvelix.growsnap.api.interface_.Growsnaps
import jp.co.welvelix.growsnap.api.model.CommonResultModel
import jp.co.welvelix.growsnap.api.model.GrowsnapRegisterModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class UpdateGrowsnapLambda(
    private val growsnapUpdateModel: GrowsnapRegisterModel,
    private val callback: (p1: Boolean?) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        growsnapUpdateModel.hash = GrowsnapApplication.instance.hash
        ApiService.service(Growsnaps::class.java).updateGrowsnap(growsnapUpdateModel)
            .enqueue(object : Callback<CommonResultModel> {
                override fun onFailure(call: Call<CommonResultModel>, t: Throwable) {
                    Api.apiInterface?.onFailure(t)
                    callback(null)
                }

                override fun onResponse(call: Call<CommonResultModel>, response: Response<CommonResultModel>) {
                    val resModel = response.body()
                    if (resModel?.status != 600) {
                        // Only code 200 counts, so a 201 reply with a growsnap_list_id still calls
                        // callback with false. A 404 has no parsed body, so its null status passes
                        // the 600 test and also ends in false.
                        when (response.code()) {
                            HttpURLConnection.HTTP_OK -> {
                                // A 200 reply with no body calls callback with false.
                                resModel?.let {
                                    if (resModel.growsnap_list_id != null) {
                                        callback(true)
                                    } else {
                                        callback(false)
                                    }

                                } ?: callback(false)
                            }
                            else -> {
                                callback(false)
                            }
                        }
                    } else {
                        Api.apiInterface?.onAlertMessage(resModel.message)
                    }
                }

            })
    }
}
