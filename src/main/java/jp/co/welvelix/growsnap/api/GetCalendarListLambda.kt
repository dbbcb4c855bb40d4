/*
 * Fetches the calendar list for the account id and hash passed in, rather than reading them from
 * GrowsnapApplication, and hands the CalendarListModel or null to callback.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Calendar
import jp.co.welvelix.growsnap.api.model.CalendarListModel
import jp.co.welvelix.growsnap.common.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class GetCalendarListLambda(
    private val accountListId: Int,
    private val hash: String,
    private val callback: (CalendarListModel?) -> Unit
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        ApiService.service(Calendar::class.java)
            .getCalendarList(
                accountListId = accountListId,
                hash = hash
            )
            .enqueue(object : Callback<CalendarListModel> {

                override fun onResponse(
                    call: Call<CalendarListModel>,
                    response: Response<CalendarListModel>
                ) {
                    Log.log("call onResponse")
                    // No status 600 check here: the body goes to callback as is, and is null for a
                    // non-2xx response.
                    callback(response.body())
                }

                override fun onFailure(call: Call<CalendarListModel>, t: Throwable) {
                    Log.log("call onFailure")
                    Api.apiInterface?.onFailure(t)
                    // Api.apiInterface is told of the error first; callback is still called.
                    callback(null)
                }
            })
    }
}
