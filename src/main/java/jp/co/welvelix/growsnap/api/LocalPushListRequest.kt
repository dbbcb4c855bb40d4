/*
 * Fetches the local push list for an account and passes the result to a callback. Invoking the
 * object enqueues the request. onResponse forwards the body, which is null when the response
 * carries none. onFailure first notifies the shared failure handler, then passes null.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Notifications
import jp.co.welvelix.growsnap.api.model.LocalPushListModel
import jp.co.welvelix.growsnap.common.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * ローカルプッシュの一覧の取得
 */
internal class LocalPushListRequest(private val accountListId: Int, private val hash: String,
									private val callback: (LocalPushListModel?) -> Unit) : (Boolean) -> Unit {
	override fun invoke(flag: Boolean) {
		ApiService.service(Notifications::class.java).getLocalPush(accountListId = accountListId, hash = hash)
				.enqueue(object : Callback<LocalPushListModel> {
					override fun onResponse(call: Call<LocalPushListModel>, response: Response<LocalPushListModel>) {
						Log.log("call onResponse")
						val model = response.body()
						callback.invoke(model)
					}
					override fun onFailure(call: Call<LocalPushListModel>, t: Throwable) {
						Log.log("call onFailure")
						Api.apiInterface?.onFailure(t)
						callback.invoke(null)
					}
				})
	}
}
