/*
 * Deletes a calendar entry through the Calendar service, sending the given DeleteCalendarModel as
 * the request body, and resumes a suspended caller with a StatusCodeModel. A parsed body is passed
 * on unchanged and a missing body becomes null. A transport failure becomes a model whose message
 * is "network error", after the shared failure handler has seen the throwable.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Calendar
import jp.co.welvelix.growsnap.api.model.DeleteCalendarModel
import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.common.Log

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class DeleteCalendarLambda(private val result: Continuation<Any?>,
                                    private val calendar: DeleteCalendarModel
) : (Boolean) -> Unit {

    override fun invoke(isOnline: Boolean) {
        val responseValue = Calendar::class.java
        val httpProcess =
                ApiService.service(responseValue).deleteCalendar(calendar)
        httpProcess.enqueue(object : Callback<StatusCodeModel> {
            override fun onResponse(call: Call<StatusCodeModel>, response: Response<StatusCodeModel>) {
                Log.log("call onResponse")
                var resultModel = response.body()

                // Status 600 means the server sent a message for the user. It is routed to the
                // alert handler instead of the continuation.
                if (resultModel?.status == 600) {
                    Api.apiInterface?.onAlertMessage((resultModel.message))
                } else {
                    if (resultModel != null) result.resume(resultModel)
                    else result.resume(null)
                }
            }

            override fun onFailure(call: Call<StatusCodeModel>, t: Throwable) {
                Log.log("call onFailure")
                Api.apiInterface?.onFailure(t)

                // エラーハンドリング処理をせず処理を進める
                val errorModel = StatusCodeModel()
                errorModel.message = "network error"
                result.resume(errorModel)
            }
        })
    }
}
