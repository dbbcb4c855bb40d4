/*
 * Checks a shop code for the given account through the CouponList service and passes the resulting
 * AliceShopCheckModel to the callback. A body with status 600 goes to the shared alert handler
 * instead. Any other reply is handed over as it is, as null when there is no body. A transport
 * failure is reported to the shared failure handler, if one is registered, and the callback
 * receives null.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.CouponList
import jp.co.welvelix.growsnap.api.model.AliceShopCheckModel
import jp.co.welvelix.growsnap.common.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * アリス店舗確認
 */
class CheckAliceShopNameLambda(private val accountListId: Int, private val cdTenpo: String, private val callback: (receiveModel: AliceShopCheckModel?) -> Unit) :
    (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        ApiService.service(CouponList::class.java).checkAliceShopName(accountListId = accountListId, cdTenpo = cdTenpo).enqueue(object : Callback<AliceShopCheckModel> {
            override fun onResponse(call: Call<AliceShopCheckModel>, response: Response<AliceShopCheckModel>) {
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

            override fun onFailure(call: Call<AliceShopCheckModel>, error: Throwable) {
                Log.log("GET /{mode}/api/orders/check_shop onFailure")
                val api = Api.apiInterface
                api?.onFailure(error)
                callback(null)
            }
        })
    }
}
