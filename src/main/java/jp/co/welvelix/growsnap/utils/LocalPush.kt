/*
 * Shows one local notification through the given NotificationManager. On API 26 and above it first
 * makes sure a fixed channel exists, creating it with high importance if missing, then builds on
 * that channel. Below API 26 it sets ticker, priority and visibility on the builder instead. Both
 * paths auto-cancel on tap and attach contentIntent only when given.
 */
package jp.co.welvelix.growsnap.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import jp.co.welvelix.growsnap.R

/**
 * Calls that keep the default notificationId of 616 replace the previous notification rather than
 * adding another.
 */
fun showPushNotification(
    context: Context,
    notificationManager: NotificationManager,
    title: String,
    body: String,
    contentIntent: PendingIntent? = null,
    notificationId: Int = 616  // Notificationを一意に識別するための任意のID
) {
    var builder: Notification.Builder
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // 通知チャネルを作成します
        val notificationChannels = notificationManager.getNotificationChannel("growsnap_notification_channel_test_1")
        // The channel is created only when absent, so its description stays the body of the first
        // notification shown; later calls never update it.
        if(notificationChannels==null) {
            val channel = NotificationChannel(
                "growsnap_notification_channel_test_1",
                "growsnap",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = body  // 通知チャネルの説明を設定します
                setShowBadge(true)  // アプリアイコンのバッジを表示します
            }

            // 通知チャネルを作成します
            notificationManager.createNotificationChannel(channel)
        }

        builder = Notification.Builder(context, "growsnap_notification_channel_test_1")
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(R.drawable.ic_growsnap_logo)
            .setAutoCancel(true)
        if (contentIntent != null) { builder = builder.setContentIntent(contentIntent) }
    } else {
        builder = Notification.Builder(context)
            .setContentTitle(title)
            .setContentText(body)
            .setTicker(body)
            .setSmallIcon(R.drawable.ic_growsnap_logo)
            .setAutoCancel(true)
        if (contentIntent != null) { builder = builder.setContentIntent(contentIntent) }
        builder.setPriority(Notification.PRIORITY_HIGH)
        builder.setVisibility(Notification.VISIBILITY_PUBLIC)
    }
    var myNotification =  builder.build()
    // "Notify"の呼び出しで通知を表示します
    notificationManager.notify(notificationId, myNotification)
}
