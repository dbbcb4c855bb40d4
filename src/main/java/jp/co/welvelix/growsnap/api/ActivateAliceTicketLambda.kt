/*
 * Sends the activation request for an Alice ticket asynchronously through Retrofit and hands the
 * outcome to the supplied callback. When a response arrives, a body whose status is 600 goes to
 * the shared alert handler. Otherwise a 400 reply is rebuilt into a synthetic model, and any other
 * reply is passed through, as null when there is no body. A transport failure goes to the shared
 * failure handler, when one is registered, and the callback receives null.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.CouponList
import jp.co.welvelix.growsnap.api.model.ActivateAliceTicketRequestModel
import jp.co.welvelix.growsnap.api.model.AliceActivateModel
import jp.co.welvelix.growsnap.api.model.AliceTicketResultData
import jp.co.welvelix.growsnap.common.Log
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * アリスチケット　アクティベート
 */
class ActivateAliceTicketLambda(private val activateAliceTicketRequestModel: ActivateAliceTicketRequestModel, private val callback: (activateModel: AliceActivateModel?) -> Unit) :
    (Boolean) -> Unit {

    override fun invoke(success: Boolean) {

        ApiService.service(CouponList::class.java).activateAliceTicket(activateAliceTicketRequestModel).enqueue(object : Callback<AliceActivateModel> {
            override fun onResponse(call: Call<AliceActivateModel>, response: Response<AliceActivateModel>) {
                var receiveModel = response.body()
                // A null body gives status 0 through the elvis, so the 600 branch, and its !!, is
                // only reached when the body exists.
                when {
                    (receiveModel?.status ?: 0) == 600 -> {
                        val api = Api.apiInterface
                        // ステータス 600 はサーバーからのメッセージを表示
                        api?.onAlertMessage(receiveModel!!.message)
                    }
                    else -> {
                        // Retrofit leaves body() null for error codes, so a 400 reply is rebuilt
                        // into a model with code "400" and a fresh AliceTicketResultData.
                        if (response.code() == 400) {
                            val errorBody = response.errorBody()?.string()
                            // An empty or non-JSON error body falls back to an empty object, so
                            // optString finds no match and the message stays unset.
                            val jsonObject = try { JSONObject(errorBody ?: "") } catch (e: JSONException) { JSONObject() }
                            receiveModel = AliceActivateModel()
                            receiveModel.result = AliceTicketResultData()
                            receiveModel.code = "400"
                            if (jsonObject.optString("message") == "ym_satuei before app start day"){
                                receiveModel.message = "ym_satuei before app start day"
                            }
                        }
                        // For other error codes the body is null, so the callback receives null.
                        if (receiveModel != null) {
                            callback(receiveModel)
                        } else {
                            callback(null)
                        }
                    }
                }

            }

            override fun onFailure(call: Call<AliceActivateModel>, error: Throwable) {
                Log.log("POST /{mode}/api/orders/activate_alice_ticket onFailure")
                val api = Api.apiInterface
                api?.onFailure(error)
                callback(null)
            }

        })
    }
}
