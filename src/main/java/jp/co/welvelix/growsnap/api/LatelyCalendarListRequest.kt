/*
 * Fetches the latest calendars for an account and hands the parsed model to a callback. Invoking
 * the object enqueues the Retrofit call, and the callback then runs once, from either onResponse
 * or onFailure. The Boolean argument is not read.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Calendar
import jp.co.welvelix.growsnap.api.model.CalendarListModel
import jp.co.welvelix.growsnap.common.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 最近のカレンダーリスト取得リクエスト
 */
internal class LatelyCalendarListRequest(private val accountListId: Int, private val hash: String, private val count: Int,
		private val callback: (CalendarListModel?) -> Unit): (Boolean) -> Unit {
	override fun invoke(p1: Boolean) {
		ApiService.service(Calendar::class.java).getLatelyCalendarList(accountListId = accountListId, hash = hash, count = count).enqueue(
				object : Callback<CalendarListModel> {
					override fun onResponse(call: Call<CalendarListModel>, response: Response<CalendarListModel>) {
						Log.log("call onResponse")
						val model = response.body()
						// Both branches pass body() on as is, so a response without a body reaches
						// the callback as null.
						if (model != null) {
							callback.invoke(model)
						} else {
							callback.invoke(null)
						}
					}
					override fun onFailure(call: Call<CalendarListModel>, t: Throwable) {
						Log.log("call onFailure")
						Api.apiInterface?.onFailure(t)
						callback.invoke(null)
					}
				}
		)
	}
}
