/*
 * When invoked, sends the given UpdateCalendarModel to the Calendar service's design-update call
 * and resumes a waiting coroutine with the StatusCodeModel reply. A transport failure goes to the
 * app-wide failure hook and resumes with a StatusCodeModel whose message is "network error", so
 * callers can tell it apart from an empty reply, which resumes with null.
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

internal class UpdateCalendarDesignLambda(
    private val result: Continuation<StatusCodeModel?>,
    private val calendar: UpdateCalendarModel
    ) : (Boolean) -> Unit {
    /**
     * The Boolean argument is not read, and the model is sent as given, with no hash added.
     */
    override fun invoke(p1: Boolean) {
        ApiService.service(Calendar::class.java).updateCalendarDesign(calendar)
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
                        resModel?.let { result.resume(resModel) }?: result.resume(null)
                    } else {
                        Api.apiInterface?.onAlertMessage(resModel.message)
                    }
                }
            })

    }

}
