/*
 * Fetches the local push ticket list, optionally limited by an update stamp, and delivers the
 * model to a callback. Invoking the object picks one of two requests by whether updateDate is set.
 * Both report through identical callbacks: the body or null on a response, and null after
 * notifying the shared failure handler.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Home
import jp.co.welvelix.growsnap.api.model.LocalPushTicketListModel
import jp.co.welvelix.growsnap.common.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LocalPushTicketListRequest(private val updateDate: String?, private val accountListId: Int,
								 private val hash: String, private val count: Int,
								 private val callback: (LocalPushTicketListModel?) -> Unit) : (Boolean) -> Unit {
	override fun invoke(flag: Boolean) {
		// A null updateDate sends the request without lastGsUpdate; any non-null value is sent as
		// lastGsUpdate.
		if (updateDate == null) {
			ApiService.service(Home::class.java).getLocalPushTicketList(accountListId = accountListId, hash = hash, count = count)
					.enqueue(object : Callback<LocalPushTicketListModel> {
				override fun onResponse(call: Call<LocalPushTicketListModel>, response: Response<LocalPushTicketListModel>) {
					Log.log("call onResponse")
					val model = response.body()
					callback(model)
				}
				override fun onFailure(call: Call<LocalPushTicketListModel>, t: Throwable) {
					Log.log("call onFailure")
					// Api.apiInterface may be null, and in that case only the callback learns of
					// the failure.
					Api.apiInterface?.onFailure(t)
					callback(null)
				}
			})
		} else {
			ApiService.service(Home::class.java).getLocalPushTicketList(accountListId = accountListId, hash = hash, count = count, lastGsUpdate = updateDate)
					.enqueue(object : Callback<LocalPushTicketListModel> {
				override fun onResponse(call: Call<LocalPushTicketListModel>, response: Response<LocalPushTicketListModel>) {
					Log.log("call onResponse")
					val model = response.body()
					callback(model)
				}
				override fun onFailure(call: Call<LocalPushTicketListModel>, t: Throwable) {
					Log.log("call onFailure")
					Api.apiInterface?.onFailure(t)
					callback(null)
				}
			})
		}
	}
}
