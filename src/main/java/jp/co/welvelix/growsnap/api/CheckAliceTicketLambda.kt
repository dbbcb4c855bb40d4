/*
 * Queries the Alice ticket state for an account and hash through the CouponList service and passes
 * the resulting AliceTicketCheckModel to the callback. A body with status 600 goes to the shared
 * alert handler instead. Any other reply is handed over as it is, as null when there is no body. A
 * transport failure is reported to the shared failure handler, if one is registered, and the
 * callback receives null.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.CouponList
import jp.co.welvelix.growsnap.api.model.AliceTicketCheckModel
import jp.co.welvelix.growsnap.common.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * アリスチケット確認
 */
class CheckAliceTicketLambda(private val accountListId: Int, private val hash: String, private val callback: (checkModel: AliceTicketCheckModel?) -> Unit) :
    (Boolean) -> Unit {

    override fun invoke(success: Boolean) {

        ApiService.service(CouponList::class.java).checkAliceTicket(accountListId = accountListId, hash = hash).enqueue(object : Callback<AliceTicketCheckModel> {
            override fun onResponse(call: Call<AliceTicketCheckModel>, response: Response<AliceTicketCheckModel>) {
                Log.log("call onResponse")
                val receiveModel = response.body()
                when {
                    (receiveModel?.status ?: 0) == 600 -> {
                        val api = Api.apiInterface
                        // ステータス 600 はサーバーからのメッセージを表示
                        api?.onAlertMessage(receiveModel!!.message)
                    }
                    else -> {
                        if (receiveModel != null) {
                            callback(receiveModel)
                        } else {
                            callback(null)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<AliceTicketCheckModel>, error: Throwable) {
                Log.log("call onFailure")
                val api = Api.apiInterface
                api?.onFailure(error)
                callback(null)
            }
        })
    }
}
