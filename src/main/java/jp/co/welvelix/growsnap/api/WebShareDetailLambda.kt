/*
 * Fetches share details for one accountGrowsnapId and hands the list to a suspended coroutine. The
 * account list id and hash are read from the application singleton when invoke runs, and the
 * result arrives later through the enqueued Retrofit callback.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.WebShare
import jp.co.welvelix.growsnap.api.model.ShareModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs the share-detail request when invoked and ignores isConnect.
 */
internal class WebShareDetailLambda(private val result: Continuation<List<ShareModel>?>, private val accountGrowsnapId: Int) :
    ((Boolean) -> Unit) {
    override fun invoke(isConnect: Boolean) {

        ApiService.service(WebShare::class.java)
            .getWebShareDetail(
                accountListId = GrowsnapApplication.instance.accountListId,
                hash = GrowsnapApplication.instance.hash,
                accountGrowsnapId = accountGrowsnapId
            )
            .enqueue(object : Callback<List<ShareModel>> {
                override fun onResponse(call: Call<List<ShareModel>>, response: Response<List<ShareModel>>) {
                    Log.log("call onResponse")
                    // Retrofit returns null here for non-2xx replies, so an HTTP error also
                    // resumes with null.
                    val model = response.body()

                    result.resume(model)
                }

                //エラー時
                override fun onFailure(call: Call<List<ShareModel>>, t: Throwable) {
                    // Unlike UserIdCallback, a failure here is not reported to Api.apiInterface,
                    // so callers only see null.
                    Log.log("call onFailure")
                    result.resume(null)
                }
            })
    }
}
