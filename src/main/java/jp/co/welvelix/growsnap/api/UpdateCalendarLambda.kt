/*
 * On each invoke, posts the held UpdateCalendarModel to the Calendar service's calendar-update
 * call and resumes a coroutine with the outcome. That outcome is the reply body, null when the
 * body is empty, or a placeholder StatusCodeModel with "network error" after a transport failure.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Calendar
import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.api.model.UpdateCalendarModel
import jp.co.welvelix.growsnap.common.Log

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class UpdateCalendarLambda(
    private val result: Continuation<StatusCodeModel?>,
    private val calendar: UpdateCalendarModel
    ) : (Boolean) -> Unit {
    /**
     * The boolean parameter is ignored.
     */
    override fun invoke(boolean: Boolean) {

        ApiService.service(Calendar::class.java).updateCalendar(calendar)
            .enqueue(object : Callback<StatusCodeModel> {
                override fun onFailure(call: Call<StatusCodeModel>, t: Throwable) {
                    Log.log("call onFailure")
                    Api.apiInterface?.onFailure(t)
                    val res = StatusCodeModel()
                    res.message = "network error"
                    result.resume(res)
                }

                override fun onResponse(call: Call<StatusCodeModel>, response: Response<StatusCodeModel>) {
                    Log.log("call onResponse")
                    val resModel = response.body()
                    if (resModel?.status != 600) {
                        // resume returns Unit, so the elvis fallback runs only when resModel is
                        // null. A non-2xx reply has no parsed body in Retrofit and lands there
                        // too.
                        resModel?.let { result.resume(resModel) } ?: result.resume(null)
                    } else {
                        Api.apiInterface?.onAlertMessage(resModel.message)
                    }
                }
            })

    }


}
