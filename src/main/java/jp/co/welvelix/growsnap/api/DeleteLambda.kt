/*
 * Deletes one Growsnap entry for the current account list and hash, both read from the application
 * instance, and reports success as a Boolean to the caller's callback. Unlike the
 * continuation-based calls, this one judges success by the HTTP status code rather than the body:
 * only 200 counts as true. A status of 600 in the body is shown through the alert handler instead.
 */
package jp.co.welvelix.growsnap.api

import java.net.UnknownHostException

import jp.co.welvelix.growsnap.api.interface_.Growsnaps
import jp.co.welvelix.growsnap.api.model.CommonResultModel
import jp.co.welvelix.growsnap.api.model.GrowsnapDeleteModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class DeleteLambda(private val growsnapListId: Int, private val callback: (Boolean) -> Unit) : (Boolean) -> Unit {

    override fun invoke(isOnline: Boolean) {
        val requestBody = GrowsnapDeleteModel()
        requestBody.account_list_id = GrowsnapApplication.instance.accountListId
        requestBody.hash = GrowsnapApplication.instance.hash
        // The id comes from the constructor, while the account list id and hash are taken fresh at
        // invoke time.
        requestBody.account_growsnap_id = growsnapListId

        val httpProcess = ApiService.service(Growsnaps::class.java).delete(requestBody)
        httpProcess.enqueue(object : Callback<CommonResultModel> {
            override fun onResponse(call: Call<CommonResultModel>, response: Response<CommonResultModel>) {
                val resultModel = response.body()
                if (resultModel?.status == 600) {
                    Api.apiInterface?.onAlertMessage((resultModel.message))
                } else {
                    // A 201 or 204 also reports false here, because only exactly 200 is treated as
                    // success.
                    if (response.code() == 200) {
                        // 通信成功
                        callback.invoke(true)

                    } else {
                        // 200以外が返ったとき
                        callback.invoke(false)
                    }
                }
            }

            override fun onFailure(call: Call<CommonResultModel>, t: Throwable) {
                // A failed host lookup is passed to the shared failure handler. Every other
                // failure is reported to the caller as false.
                if (t is UnknownHostException) {
                    Api.apiInterface?.onFailure(t)
                } else {
                    callback.invoke(false)
                }
            }
        })
    }
}
