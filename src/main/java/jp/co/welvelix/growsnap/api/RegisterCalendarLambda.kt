/*
 * Sends a calendar registration built by the caller to the Calendar service and returns the
 * server's reply through a suspended coroutine. Invoking the object enqueues the
 * RegisterCalendarModel given at construction as it is. No account id or hash is added here, so
 * the model must already carry them. The continuation receives the response model, null when
 * Retrofit yields no body, or a new model with the message "network error" after a transport
 * failure.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Calendar
import jp.co.welvelix.growsnap.api.model.RegisterCalendarModel
import jp.co.welvelix.growsnap.api.model.RegisterCalendarResponseModel
import jp.co.welvelix.growsnap.common.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class RegisterCalendarLambda(
    private val result: Continuation<Any?>,
    private val calendarModel: RegisterCalendarModel
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        ApiService.service(Calendar::class.java).registerCalendar(calendarModel)
            .enqueue(object : Callback<RegisterCalendarResponseModel> {
                override fun onResponse(
                    call: Call<RegisterCalendarResponseModel>,
                    response: Response<RegisterCalendarResponseModel>
                ) {
                    Log.log("call onResponse")
                    // A null body, which Retrofit gives for non-2xx responses, resumes the caller
                    // with null.
                    val body: RegisterCalendarResponseModel? = response.body()

                    // status 600: the server's message is shown as an alert
                    if (body?.status != null && body.status == 600) {
                        Api.apiInterface?.onAlertMessage(body.message)
                        return
                    }

                    body?.let {
                        result.resume(body)
                    } ?: kotlin.run {
                        result.resume(null)
                    }
                }

                override fun onFailure(call: Call<RegisterCalendarResponseModel>, t: Throwable) {
                    Log.log("call onFailure")
                    Api.apiInterface?.onFailure(t)

                    // The caller can tell a transport failure from an empty reply because this
                    // path resumes with a non-null model.
                    val registerCalendarResponseModel = RegisterCalendarResponseModel()
                    registerCalendarResponseModel.message = "network error"
                    result.resume(registerCalendarResponseModel)
                }
            })
    }
}
