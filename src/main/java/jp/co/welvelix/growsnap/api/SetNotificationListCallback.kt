/*
 * Enqueues the notification-list request for the account id and hash given at construction and
 * forwards the body to the callback. A body with status 600 is routed to Api.apiInterface as an
 * alert, and the callback is not called. Transport failures are reported there and yield null.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Notifications
import jp.co.welvelix.growsnap.api.model.NotificationListModel
import jp.co.welvelix.growsnap.common.Log.log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fetches the notification list and passes it to [callback], or null on failure.
 */
class SetNotificationListCallback(
	private val accountListId: Int,
	private val hash: String,
	private val callback: (notificationList: NotificationListModel?) -> Unit
) : (Boolean) -> Unit {
	override fun invoke(p1: Boolean) {
		ApiService.service(Notifications::class.java)
				.getNotificationList(accountListId = accountListId, hash = hash).apply {
			enqueue(object : Callback<NotificationListModel> {

				override fun onResponse(call: Call<NotificationListModel>, response: Response<NotificationListModel>) {
					log("call onResponse")
					// This is null when the HTTP status is not a success, and the safe call lets
					// that null reach the callback.
					val notificationList = response.body()

					if (notificationList?.status == 600) Api.apiInterface?.onAlertMessage(notificationList.message)
					else callback(notificationList)
				}

				override fun onFailure(call: Call<NotificationListModel>, t: Throwable) {
					log("call onFailure")
					Api.apiInterface?.onFailure(t)
					callback(null)
				}
			})
		}
	}
}
