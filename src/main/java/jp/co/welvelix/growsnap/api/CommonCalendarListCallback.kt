/*
 * Fetches the common calendar list for one account list and date period through the Calendar API,
 * then hands the parsed model, or null, to the callback given at construction. Instances are used
 * as a (Boolean) -> Unit, so whoever starts the request invokes them. The Boolean is ignored, and
 * each invoke enqueues a new asynchronous call whose outcome reaches the callback exactly once.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Calendar
import jp.co.welvelix.growsnap.api.model.CalendarListModel
import jp.co.welvelix.growsnap.common.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommonCalendarListCallback constructor(val accountListId: Int, val hash: String, val startDate: String, val finishDate: String, val callback: (CalendarListModel?) -> Unit) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        ApiService.service(Calendar::class.javaObjectType).getCommonCalendarList(accountListId = accountListId, hash = hash, startPeriodDate = startDate, endPeriodDate = finishDate)
                .enqueue(object : Callback<CalendarListModel> {
                    override fun onResponse(call: Call<CalendarListModel>, response: Response<CalendarListModel>) {
                        Log.log("call onResponse")
                        // An unsuccessful HTTP status or an empty body leaves body() null, so the
                        // callback then gets null, as it does on failure.
                        response.body()?.let {
                            callback.invoke(it)
                        } ?: run {
                            callback.invoke(null)
                        }
                    }

                    override fun onFailure(call: Call<CalendarListModel>, t: Throwable) {
                        Log.log("call onFailure")
                        Api.apiInterface?.onFailure(t)
                        callback.invoke(null)
                    }
                })
    }
}
