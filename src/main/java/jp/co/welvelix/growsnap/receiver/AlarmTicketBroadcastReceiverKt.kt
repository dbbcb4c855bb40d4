/*
 * Starts ticket notifications by scheduling RepeatAlarmTicketBroadcastReceiver twice: daily around
 * hour 0 with request code 1, and once right away with request code 2. The immediate run finds
 * today's remaining tickets without waiting for midnight. The distinct request codes keep the two
 * PendingIntents apart, so the one-shot alarm does not replace the repeating one.
 */
package jp.co.welvelix.growsnap.receiver

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import java.util.Calendar

fun setTicketAlarm(context: Context) {
    val calendar = Calendar.getInstance()
    val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
    calendar.timeInMillis = System.currentTimeMillis()
    // Only during hour 0 does the first repeat stay today; the current minute and second are kept.
    if (currentHour > 0) {
        calendar.add(Calendar.DATE, 1)
    }
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    run {
        val service = context.getSystemService(Context.ALARM_SERVICE)
        if (service is AlarmManager) {
            val intent = Intent(context, RepeatAlarmTicketBroadcastReceiver::class.java)
            val pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            service.setInexactRepeating(AlarmManager.RTC, calendar.timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent)
        }
    }
    run {
        val service = context.getSystemService(Context.ALARM_SERVICE)
        if (service is AlarmManager) {
            val intent = Intent(context, RepeatAlarmTicketBroadcastReceiver::class.java)
            val pendingIntent = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            service.set(AlarmManager.RTC, System.currentTimeMillis(), pendingIntent)
        }
    }

}
