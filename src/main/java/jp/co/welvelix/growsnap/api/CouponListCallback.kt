/*
 * Requests the coupon list for an account list and passes the outcome to the resume function.
 * Invoking the object with any Boolean enqueues the call asynchronously.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.CouponList
import jp.co.welvelix.growsnap.api.model.CouponListModel
import jp.co.welvelix.growsnap.common.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CouponListCallback: (Boolean) -> Unit {
    private var resume: (CouponListModel?) -> Unit
    private var accountListId: Int

    constructor(resume: (CouponListModel?) -> Unit, accountListId: Int) {
        this.resume = resume
        this.accountListId = accountListId
    }

    override fun invoke(it: Boolean) {
        ApiService.service(CouponList::class.javaObjectType).getCouponList(accountListId)
                .enqueue(object : Callback<CouponListModel> {
                    override fun onResponse(call: Call<CouponListModel>, response: Response<CouponListModel>) {
                        Log.log("call onResponse")
                        // body() is null for an unsuccessful or empty response, so resume can
                        // receive null on this path.
                        resume(response.body())
                    }

                    override fun onFailure(call: Call<CouponListModel>, t: Throwable) {
                        Log.log("call onFailure")
                        Api.apiInterface?.onFailure(t)
                        // On failure the shared handler is told first. Resume then gets a fresh
                        // model with its message set, never null, so callers can read the message
                        // rather than test for null.
                        resume(CouponListModel().apply { message = "network error" })
                    }
                })
    }
}
