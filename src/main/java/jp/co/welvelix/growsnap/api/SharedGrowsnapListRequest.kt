/*
 * Fetches the Growsnaps the account has shared and passes the list model to a callback. The hash
 * is taken from the application object at call time. Invoking the object enqueues the call, and a
 * response forwards its body unchanged.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Growsnaps
import jp.co.welvelix.growsnap.api.model.AllGrowsnapListModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 共有したGrowsnap一覧を取得するリクエスト
 */
internal class SharedGrowsnapListRequest(private val accountListId: Int,
                                         private val callback: (AllGrowsnapListModel?) -> Unit): (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        ApiService.service(Growsnaps::class.java).getSharedGrowsnap(accountListId = accountListId,
                hash = GrowsnapApplication.instance.hash).enqueue(
                object : Callback<AllGrowsnapListModel> {
                    override fun onResponse(call: Call<AllGrowsnapListModel>, response: Response<AllGrowsnapListModel>) {
                        Log.log("call onResponse")
                        callback.invoke(response.body())
                    }
                    override fun onFailure(call: Call<AllGrowsnapListModel>, t: Throwable) {
                        Log.log(t.message)
                        Api.apiInterface?.onFailure(t)
                        // Failure yields a new model carrying the message "network error" instead
                        // of null. So a null at the callback means a response without a body,
                        // while this message marks a transport failure.
                        callback.invoke(AllGrowsnapListModel().also{
                            it.message = "network error"
                        })
                    }
                }
        )
    }
}
