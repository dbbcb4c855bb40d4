/*
 * When invoked, sends an AliceTicketRequestModel built from an account-list id and shop code
 * through the CouponList service, and hands the outcome to a plain callback rather than a
 * coroutine. The callback gets the reply body, or null for an empty body. After a transport
 * failure it gets a StatusCodeModel carrying "network error". A status-600 reply only raises an
 * alert.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.CouponList
import jp.co.welvelix.growsnap.api.model.AliceTicketRequestModel
import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.common.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class TicketAliceLambda(
    private val accountListId: Int,
    private val shopcode: String,
    val callback: (p1: StatusCodeModel?) -> Unit
) : (Boolean) -> Unit {
    /**
     * The Boolean argument is not read, and each invoke enqueues a fresh request.
     */
    override fun invoke(p1: Boolean) {
        val model = AliceTicketRequestModel()
        model.accountListId = accountListId
        model.shopcode = shopcode
        ApiService.service(CouponList::class.java).ticketAlice(model)
            .enqueue(object : Callback<StatusCodeModel> {
                override fun onFailure(call: Call<StatusCodeModel?>, t: Throwable) {
                    Log.log("POST /{mode}/api/orders/alice_ticket onFailure")
                    Api.apiInterface?.onFailure(t)
                    val res = StatusCodeModel()
                    res.message = "network error"
                    callback(res)

                }

                override fun onResponse(call: Call<StatusCodeModel?>, response: Response<StatusCodeModel?>) {
                    val resModel = response.body()
                    if (resModel?.status != 600) {
                        // callback returns Unit, so the elvis branch runs only when resModel is
                        // null.
                        resModel?.let { callback(resModel) } ?: callback(null)
                    } else {
                        Api.apiInterface?.onAlertMessage(resModel.message)
                    }
                }
            })
    }
}
