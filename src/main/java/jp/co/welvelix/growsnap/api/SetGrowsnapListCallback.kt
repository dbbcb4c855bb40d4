/*
 * Enqueues the growsnap-list request for the given account, reading the hash from
 * GrowsnapApplication.instance, and passes the body to the callback. A transport failure is
 * reported to Api.apiInterface, and the callback then gets a synthesized one-entry list rather
 * than null.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Growsnaps
import jp.co.welvelix.growsnap.api.model.GrowsnapListModel
import jp.co.welvelix.growsnap.api.model.GrowsnapModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log.log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fetches the growsnap list; on failure passes a list holding one "network error" entry.
 */
class SetGrowsnapListCallback(
	private val accountListId: Int,
	private val callback: (growsnapList: GrowsnapListModel?) -> Unit
) : (Boolean) -> Unit {
	override fun invoke(p1: Boolean) {
		ApiService.service(Growsnaps::class.java).getGrowsnapList(
				account_list_id = accountListId.toString(),
				hash = GrowsnapApplication.instance.hash).apply {
			enqueue(object : Callback<GrowsnapListModel> {

				override fun onResponse(call: Call<GrowsnapListModel>, response: Response<GrowsnapListModel>) {
					log("call onResponse")
					// Unlike the failure path, this can still pass null when the HTTP status is
					// not a success.
					val growsnapList = response.body()
					callback(growsnapList)
				}

				override fun onFailure(call: retrofit2.Call<GrowsnapListModel>, t: Throwable) {
					log(t.message)
					Api.apiInterface?.onFailure(t)

					// The placeholder entry carries only the message, and its other fields keep
					// the values GrowsnapModel is constructed with.
					val growsnapModel = GrowsnapModel().apply {
						message = "network error"
					}
					val growsnapListModel = GrowsnapListModel().apply {
						add(growsnapModel)
					}

					callback(growsnapListModel)
				}
			})
		}
	}
}
