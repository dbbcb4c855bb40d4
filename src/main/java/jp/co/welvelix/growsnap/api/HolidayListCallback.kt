/*
 * Fetches the holiday list for an account list through the Calendar API and delivers the model, or
 * null, to the callback. Invoking with any Boolean enqueues a new asynchronous request.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Calendar
import jp.co.welvelix.growsnap.api.model.HolidayListModel
import jp.co.welvelix.growsnap.common.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HolidayListCallback constructor(val accountListId: Int, val hash: String, val callback: (HolidayListModel?) -> Unit) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        ApiService.service(Calendar::class.javaObjectType).getHolidayList(accountListId = accountListId, hash = hash)
                .enqueue(object : Callback<HolidayListModel> {
                    override fun onResponse(call: Call<HolidayListModel>, response: Response<HolidayListModel>) {
                        Log.log("call onResponse")
                        // An unsuccessful or empty response leaves body() null, so the callback
                        // gets null, just as on failure.
                        response.body()?.let {
                            callback.invoke(it)
                        } ?: run {
                            callback.invoke(null)
                        }
                    }

                    override fun onFailure(call: Call<HolidayListModel>, t: Throwable) {
                        Log.log("call onFailure")
                        // The shared failure handler is told before the callback runs, so it sees
                        // the error first.
                        Api.apiInterface?.onFailure(t)
                        callback.invoke(null)
                    }
                })
    }
}
