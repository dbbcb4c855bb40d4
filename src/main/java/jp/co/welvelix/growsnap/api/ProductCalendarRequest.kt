/*
 * Fetches product calendar data for an account and passes it to a callback. Invoking the object
 * enqueues the call. onResponse sends a status-600 message to the alert handler and forwards any
 * other body, null included. onFailure reports to the failure handler and passes null.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Home
import jp.co.welvelix.growsnap.api.model.ProductCalendarModel
import jp.co.welvelix.growsnap.common.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * プロダクトカレンダーの情報取得リクエスト
 */
internal class ProductCalendarRequest(private val accountListId: Int,
                             private val hash: String,
                             private val callback: (ProductCalendarModel?) -> Unit): (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        ApiService.service(Home::class.java).getProductCalendar(accountListId = accountListId, hash = hash).enqueue(
                object : Callback<ProductCalendarModel> {
                    override fun onResponse(call: Call<ProductCalendarModel>, response: Response<ProductCalendarModel>) {
                        Log.log("call onResponse")
	                    // Matching 600 needs a non-null body, so the !! cannot throw. A missing
	                    // body or status falls to else, and the callback gets the body, possibly
	                    // null.
	                    when (response.body()?.status) {
		                    600 -> {
			                    Api.apiInterface?.onAlertMessage(response.body()!!.message)
		                    }
		                    else -> {
                                callback.invoke(response.body())
		                    }
	                    }
                    }
                    override fun onFailure(call: Call<ProductCalendarModel>, t: Throwable) {
                        Log.log("call onFailure")
                        Api.apiInterface?.onFailure(t)
                        callback.invoke(null)
                    }
                }
        )
    }
}
