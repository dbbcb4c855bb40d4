/*
 * Registers a child record with the Children service and passes the server's status model back to
 * a suspended coroutine. When the object is invoked, it sends the ChildModel given at construction
 * as it is. The result takes one of three forms, as in the other register calls: the body, null
 * when none arrived, or a new StatusCodeModel whose message is "network error" when the request
 * failed before any response.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Children
import jp.co.welvelix.growsnap.api.model.ChildModel
import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.common.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class RegisterChildLambda(
    private val result: Continuation<Any?>,
    private val childModel: ChildModel
) : (Boolean) -> Unit {

    override fun invoke(p1: Boolean) {
        ApiService.service(Children::class.java).registerChild(childModel)
            .enqueue(object : Callback<StatusCodeModel> {
                override fun onResponse(
                    call: Call<StatusCodeModel>,
                    response: Response<StatusCodeModel>
                ) {
                    Log.log("call onResponse")

                    val body: StatusCodeModel? = response.body()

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

                override fun onFailure(call: Call<StatusCodeModel>, t: Throwable) {
                    Log.log("call onFailure")
                    Api.apiInterface?.onFailure(t)

                    // Only message is set on this model, and its status keeps the default of
                    // StatusCodeModel.
                    val model = StatusCodeModel()
                    model.message = "network error"
                    result.resume(model)
                }
            })
    }
}
