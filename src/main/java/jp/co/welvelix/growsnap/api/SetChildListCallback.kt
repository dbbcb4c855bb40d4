/*
 * Wraps one asynchronous Retrofit request for an account's child list in a Boolean-taking
 * function; invoking it enqueues the call and later hands the result to the stored callback.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Children
import jp.co.welvelix.growsnap.api.model.ChildListModel
import jp.co.welvelix.growsnap.common.Log.log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fetches the child list and passes it to [callback], or null on failure.
 */
internal class SetChildListCallback(
	private val accountListId: Int,
	private val callback: (childList: ChildListModel?) -> Unit
) : (Boolean) -> Unit {
	override fun invoke(p1: Boolean) {
		ApiService.service(Children::class.java).getChildrenList(accountListId).apply {
			enqueue(object : Callback<ChildListModel> {

				override fun onResponse(call: Call<ChildListModel>, response: Response<ChildListModel>) {
					log("call onResponse")
					// onResponse runs for every HTTP status, and body() is null on a non-success
					// code, so null can reach the callback here too.
					val childList = response.body()
					callback(childList)
				}

				override fun onFailure(call: Call<ChildListModel>, t: Throwable) {
					log("call onFailure")
					Api.apiInterface?.onFailure(t)
					callback(null)
				}
			})
		}
	}
}
