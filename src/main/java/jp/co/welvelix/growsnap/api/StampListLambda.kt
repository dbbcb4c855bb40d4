/*
 * Fetches the stamp list for one template and hands it to a suspended coroutine. When invoked it
 * ignores the flag and sends the account list id and hash from the application singleton plus the
 * stored templateId. It returns as soon as the call is enqueued.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Stamp
import jp.co.welvelix.growsnap.api.model.StampModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class StampListLambda(private val result: Continuation<List<StampModel>?>, private val templateId: Int) : ((Boolean) -> Unit) {
    override fun invoke(isConnect: Boolean) {
        ApiService.service(Stamp::class.java)
            .getStampList(
                accountListId = GrowsnapApplication.instance.accountListId,
                hash = GrowsnapApplication.instance.hash,
                templateId = templateId
            )
            .enqueue(object : Callback<List<StampModel>> {
                override fun onResponse(call: Call<List<StampModel>>, response: Response<List<StampModel>>) {
                    Log.log("call onResponse")
                    // Retrofit gives null here for non-2xx replies, so an HTTP error and a network
                    // failure both resume with null.
                    val model = response.body()

                    result.resume(model)
                }

                //エラー時
                override fun onFailure(call: Call<List<StampModel>>, t: Throwable) {
                    Log.log("call onFailure")
                    result.resume(null)
                }
            })

    }
}
