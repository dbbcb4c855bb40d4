/*
 * Tells the Growsnaps service to count up for the current account list and hash. Both values are
 * read from the application instance each time the object runs, rather than being stored. It is a
 * singleton usable as a (Boolean) -> Unit, and it fires the request without passing any outcome
 * back.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Growsnaps
import jp.co.welvelix.growsnap.api.model.BaseModel
import jp.co.welvelix.growsnap.api.model.GrowsnapCountUpModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal object CountUpGrowsnapLambda : (Boolean) -> Unit {

    override fun invoke(isOnline: Boolean) {
        val accountListId = GrowsnapApplication.instance.accountListId
        val hash = GrowsnapApplication.instance.hash

        // リクエストパラメータセット
        val requestPostBody = GrowsnapCountUpModel()
        requestPostBody.accountListId = accountListId
        requestPostBody.hash = hash
        val responseValue = Growsnaps::class.java

        val httpProcess = ApiService.service(responseValue).countUpGrowsnap(requestPostBody)
        // 結果は使用しない
        httpProcess.enqueue(object : Callback<BaseModel> {
            // Both callbacks are empty, so failures and responses are dropped and nobody is told
            // of either.
            override fun onFailure(call: Call<BaseModel>, t: Throwable) {

            }

            override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {

            }
        })
    }
}
