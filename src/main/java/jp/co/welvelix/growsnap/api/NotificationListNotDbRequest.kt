/*
 * Fetches customer and operator notifications and resumes a suspended coroutine with them,
 * converted to database row objects but not stored. Invoking the object enqueues the call.
 * onResponse checks the body and both lists, and getData wraps each item with the current user's
 * account id.
 */
package jp.co.welvelix.growsnap.api

import java.util.ArrayList

import jp.co.welvelix.growsnap.api.interface_.Notifications
import jp.co.welvelix.growsnap.api.model.NotificationListCustomersModel
import jp.co.welvelix.growsnap.api.model.NotificationListModel
import jp.co.welvelix.growsnap.api.model.NotificationListNewsModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.db.model.CustomerNotificationData
import jp.co.welvelix.growsnap.db.model.NewsNotificationData

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * お知らせ一覧取得（DBには保存しない）
 */
internal class NotificationListNotDbRequest(private val result: Continuation<Api.NotificationDataGetResult?>,
		private val accountListId: Int): (Boolean) -> Unit {
	override fun invoke(p1: Boolean) {
		ApiService.service(Notifications::class.java).getNotificationList(accountListId = accountListId,
				hash = GrowsnapApplication.instance.hash).enqueue(
				object : Callback<NotificationListModel> {
					override fun onResponse(call: Call<NotificationListModel>, response: Response<NotificationListModel>) {
						Log.log("call onResponse")
						// Matching 600 requires a non-null body, so the !! below cannot throw.
						// That branch only sends the message to the alert handler.
						when (response.body()?.status) {
							600 -> {
								Api.apiInterface?.onAlertMessage(response.body()!!.message)
							}
							else -> {
								// Each check resumes with null and returns, so each response
								// resumes the continuation once. A missing customers or news list
								// voids the whole result, even if the other list is present.
								if (response.body() == null) {
									result.resume(null)
									return
								}
								val customers = response.body()?.customers
								if (customers == null) {
									Log.log("customer notification is null")
									result.resume(null)
									return
								}
								val news = response.body()?.news
								if (news == null) {
									Log.log("news notification is null")
									result.resume(null)
									return
								}
								result.resume(getData(customers, news))
							}
						}
					}
					override fun onFailure(call: Call<NotificationListModel>, t: Throwable) {
						Log.log("call onFailure")
						Api.apiInterface?.onFailure(t)
						result.resume(null)
					}
				}
		)
	}
	/**
	 * DB用データ作成
	 * @param customers お客様からのお知らせデータ
	 * @param news 運営からのお知らせデータ
	 * @return DB用データ
	 */
	private fun getData(customers: List<NotificationListCustomersModel>, news: List<NotificationListNewsModel>):
			Api.NotificationDataGetResult {
		// The id on each row comes from the application's current user, not from the accountListId
		// used for the request. For example, 2 customer items and 3 news items give lists of 2 and
		// 3 rows, in input order.
		val accountId = GrowsnapApplication.instance.user.accountListId
		val customer = ArrayList<CustomerNotificationData>()
		customers.forEach {
			customer.add(CustomerNotificationData(accountId, it))
		}
		val newsData = ArrayList<NewsNotificationData>()
		news.forEach {
			newsData.add(NewsNotificationData(accountId, it))
		}
		return Api.NotificationDataGetResult(customer, newsData)
	}
}
