/*
 * Declares Retrofit GET endpoints for local push data and the notification list, both keyed by
 * account_list_id and hash under the {mode} segment.
 */
package jp.co.welvelix.growsnap.api.interface_

import jp.co.welvelix.growsnap.api.model.LocalPushListModel
import jp.co.welvelix.growsnap.api.model.NotificationListModel

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface Notifications {
    @GET("/{mode}/api/app/notifications/local_push")
    fun getLocalPush(
        @Path("mode") mode: String = APIMode.mode,
        @Query("account_list_id") accountListId: Int,
        @Query("hash") hash: String
    ): Call<LocalPushListModel>

    /**
     * lastDate defaults to null, and Retrofit leaves null query values out of the URL, so
     * last_date appears only when given. os is always sent, as "android" unless overridden.
     */
    @GET("/{mode}/api/app/notifications/notification_list")
    fun getNotificationList(
        @Path("mode") mode: String = APIMode.mode,
        @Query("account_list_id") accountListId: Int,
        @Query("hash") hash: String,
        @Query("last_date") lastDate: String? = null,
        @Query("os") os: String = "android"
    ): Call<NotificationListModel>

}
