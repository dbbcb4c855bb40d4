/*
 * Turns each incoming push message's data payload into a system notification that opens
 * LaunchActivity when tapped. onMessageReceived reads the payload fields, with defaults for
 * missing keys, and copies them as extras into the launch Intent under the key constants declared
 * in the companion object. It wraps that Intent in a PendingIntent only when a location type is
 * present. It then builds the notification through the channel API on Android O and later, or
 * through priority and visibility settings on earlier versions, and posts it under one fixed ID.
 */
package jp.co.welvelix.growsnap.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import jp.co.welvelix.growsnap.LaunchActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.Log

class GrowsnapMessagingService : FirebaseMessagingService() {

    companion object {

        /**
         * Every message is posted under this single ID, so a new push replaces the one still
         * showing instead of stacking beside it.
         */
        const val GROWSNAP_NOTIFICATION_ID = 616
        /**
         * On O and later, a channel keeps the settings it was created with, so changing importance
         * or badge behaviour below only affects devices if this ID changes too.
         */
        const val GROWSNAP_NOTIFICATION_CHANNEL_ID = "growsnap_notification_channel_test_1"

        //Remote Notification
        const val GROWSNAP_NOTIFICATION_ID_KEY = "notificationId"
        /**
         * These are the extra names LaunchActivity receives; they differ from the payload keys
         * read in onMessageReceived (for example "is_news" is delivered as "notificationType").
         */
        const val GROWSNAP_NOTIFICATION_IS_NEWS_KEY = "notificationType"
        const val GROWSNAP_NOTIFICATION_IS_TICKET = "notificationTicket"
        const val GROWSNAP_NOTIFICATION_REMOTE_PUSH_KEY = "launchFromRemotePush"
        const val GROWSNAP_NOTIFICATION_LOCATION_TYPE = "locationType"

        //Notification RequestCode
        const val GROWSNAP_NOTIFICATION_REQUEST_CODE = 0
        const val LOCAL_PUSH_TICKET_NOTIFICATION_REPEAT_REQUEST_CODE = 1
        const val LOCAL_PUSH_TICKET_NOTIFICATION_REQUEST_CODE = 2

        //Location Type
        const val PUSH_LOCATION_TYPE_NEWS = "1"
        const val PUSH_LOCATION_TYPE_HOME = "2"
        const val PUSH_LOCATION_TYPE_DESIGN = "3"
        const val PUSH_LOCATION_TYPE_CALENDAR = "4"
        const val PUSH_LOCATION_TYPE_SHARE = "5"

    }

    /**
     * Shows a notification built from the message's data payload.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        // Logs the whole RemoteMessage object; the payload is read separately below.
        if (remoteMessage != null) {
            Log.log("From: $remoteMessage")
        }

        val messageData: Map<String, String>? = remoteMessage?.getData()
        if (messageData != null) {

            // Only the exact string "false" makes this false, so a missing or malformed "is_news"
            // counts as news.
            var notificationIsNews: Boolean = messageData["is_news"] != "false"
            var notificationTitle: String = messageData["title"] ?: "お知らせ"
            var notificationContent: String = messageData["body"] ?: ""

            // Falls back from "account_notification_id" to "id" and then to an empty string, so
            // the extra is never null.
            var notificationId: String = messageData["account_notification_id"] ?: messageData["id"] ?: ""
            // Only the exact string "true" marks the ticket as expired; a missing key or any other
            // value gives false.
            var notificationIsTicketExpired = messageData["ticket_expired"] == "true"

            var locationType = messageData["location_type"] ?: ""

            val intent = Intent(applicationContext, LaunchActivity::class.java)
            intent.putExtra(GROWSNAP_NOTIFICATION_REMOTE_PUSH_KEY, true)
            intent.putExtra(GROWSNAP_NOTIFICATION_ID_KEY, notificationId)
            intent.putExtra(GROWSNAP_NOTIFICATION_IS_NEWS_KEY, notificationIsNews)
            intent.putExtra(GROWSNAP_NOTIFICATION_IS_TICKET, notificationIsTicketExpired)
            intent.putExtra(GROWSNAP_NOTIFICATION_LOCATION_TYPE, locationType)

            // Without a location type the notification gets no content intent, so tapping it does
            // not open the app.
            val pendingIntent = if (locationType != "") {
                // Extras do not take part in Intent matching, so with the same request code and
                // FLAG_UPDATE_CURRENT every notification shares one PendingIntent whose extras are
                // overwritten by the latest message.
                PendingIntent.getActivity(applicationContext, GROWSNAP_NOTIFICATION_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            } else {
                null
            }

            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val builder: Notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = manager.getNotificationChannel(GROWSNAP_NOTIFICATION_CHANNEL_ID)
                // The channel is created only on first use; later messages reuse it, and its HIGH
                // importance then stays fixed by the system.
                if (notificationChannel == null) {
                    val channel = NotificationChannel(GROWSNAP_NOTIFICATION_CHANNEL_ID, "growsnap", NotificationManager.IMPORTANCE_HIGH)
                    channel.description = ""
                    channel.setShowBadge(true)
                    manager.createNotificationChannel(channel)
                }

                val builder = Notification.Builder(applicationContext, GROWSNAP_NOTIFICATION_CHANNEL_ID)
                builder.setContentTitle(notificationTitle)
                builder.setContentText(notificationContent)
                builder.setSmallIcon(R.drawable.ic_growsnap_logo)
                builder.setAutoCancel(true)
                if (pendingIntent != null) {
                    builder.setContentIntent(pendingIntent)
                }
                builder.build()
            } else {
                // Before O there are no channels, so the heads-up priority and lock-screen
                // visibility are set directly on the builder.
                val builder = Notification.Builder(applicationContext)
                builder.setContentTitle(notificationTitle)
                builder.setContentText(notificationContent)
                builder.setTicker(notificationContent)
                builder.setSmallIcon(R.drawable.ic_growsnap_logo)
                builder.setAutoCancel(true)
                if (pendingIntent != null) {
                    builder.setContentIntent(pendingIntent)
                }

                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setVisibility(Notification.VISIBILITY_PUBLIC)

                builder.build()
            }

            manager.notify(GROWSNAP_NOTIFICATION_ID, builder)
        }
    }

}
