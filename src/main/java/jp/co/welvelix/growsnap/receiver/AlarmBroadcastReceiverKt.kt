/*
 * Registers a daily inexact RTC alarm for AlarmBroadcastReceiver at hour 9, keeping the current
 * minute and second, moved to tomorrow when the hour is already past 9.
 */
package jp.co.welvelix.growsnap.receiver

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import java.util.Calendar

fun setAlarm(context: Context) {
    val calendar = Calendar.getInstance()
    val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
    calendar.timeInMillis = System.currentTimeMillis()
    if (currentHour > 9) {
        calendar.add(Calendar.DATE, 1)
    }
    calendar.set(Calendar.HOUR_OF_DAY, 9)
    val service = context.getSystemService(Context.ALARM_SERVICE)
    if (service is AlarmManager) {
        val intent = Intent(context, AlarmBroadcastReceiver::class.java)
        // Request code 0 with no flags.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0)
        service.setInexactRepeating(AlarmManager.RTC, calendar.timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent)
    }
}
