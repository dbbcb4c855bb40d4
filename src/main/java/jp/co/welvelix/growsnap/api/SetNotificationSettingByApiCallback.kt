/*
 * Enqueues the notification-settings request for the given account id and hash and forwards the
 * body to the callback. A status-600 body is diverted to an alert on Api.apiInterface without
 * calling back.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Accounts
import jp.co.welvelix.growsnap.api.model.NotificationSettingModel
import jp.co.welvelix.growsnap.common.Log.log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * GET /{mode}/api/web/notificationsetting
 */
class SetNotificationSettingByApiCallback(
	private val accountListId: Int,
	private val hash: String,
	private val callback: (notificationSetting: NotificationSettingModel?) -> Unit
) : (Boolean) -> Unit {
	override fun invoke(p1: Boolean) {
		ApiService.service(Accounts::class.java)
				.getNotificationSettings(accountListId = accountListId, hash = hash).apply {
			enqueue(object : Callback<NotificationSettingModel> {

				override fun onResponse(call: Call<NotificationSettingModel>, response: Response<NotificationSettingModel>) {
					// May be null for a non-success HTTP status, and null passes the status check
					// and reaches the callback.
					val notificationSetting = response.body()

					if (notificationSetting?.status == 600) Api.apiInterface?.onAlertMessage(notificationSetting.message)
					else callback(notificationSetting)
				}

				override fun onFailure(call: Call<NotificationSettingModel>, t: Throwable) {
					log("GET /{mode}/api/web/notificationsetting onFailure")
					Api.apiInterface?.onFailure(t)

					// A transport failure yields a fresh model with only its message set to
					// "network error", not null, unlike a non-success HTTP reply.
					callback(NotificationSettingModel().apply { message = "network error" })
				}
			})
		}
	}
}
