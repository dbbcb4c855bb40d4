package jp.co.welvelix.growsnap.receiver

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import java.util.Calendar

import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.utils.SharedPrefUtil

/**
 * Runs from setTicketAlarm's alarms and finds the first ticket notification for the stored account
 * between now and 23:59:59 today. It then sets a one-shot RTC alarm for
 * AlarmTicketBroadcastReceiver at that exact time, and that receiver chains through the rest of
 * the day. It needs the same preference gate as AlarmTicketBroadcastReceiver but does not read or
 * write the last notified time.
 */
class RepeatAlarmTicketBroadcastReceiver : BroadcastReceiver() {


    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null) {
            val sharedPrefUtil = SharedPrefUtil(context)
            val needTicketExpiredNotification = sharedPrefUtil.getNeedTicketExpiredNotification()
            val ticketExpiredNotificationAccount = sharedPrefUtil.getTicketExpiredNotificationAccount()
            val application = context.applicationContext
            if (needTicketExpiredNotification && ticketExpiredNotificationAccount > 0 && application is GrowsnapApplication) {
                val now = Calendar.getInstance()
                val todayEndCalendar = Calendar.getInstance()
                todayEndCalendar.timeInMillis = now.timeInMillis
                todayEndCalendar.set(Calendar.HOUR_OF_DAY, 23)
                todayEndCalendar.set(Calendar.MINUTE, 59)
                todayEndCalendar.set(Calendar.SECOND, 59)
                todayEndCalendar.clear(Calendar.MILLISECOND)
                Log.log("Start Date: ${now.time}")
                Log.log("Finish Date: ${todayEndCalendar.time}")
                val dao = application.appComponent().localPushTicketDao()
                val ticketData = dao.selectFirstByNotificationDate(ticketExpiredNotificationAccount, now.time, todayEndCalendar.time)
                // Nothing is scheduled when no ticket remains today.
                val next = ticketData?.notificationDate?: return
                val service = context.getSystemService(Context.ALARM_SERVICE)
                if (service is AlarmManager) {
                    val alarmTicketIntent = Intent(context, AlarmTicketBroadcastReceiver::class.java)
                    alarmTicketIntent.putExtra("targetDateTime", next.time)
                    // This uses the same request code and extra as AlarmTicketBroadcastReceiver's
                    // own chaining, so when both target one time the PendingIntent matches and the
                    // alarm is replaced rather than set twice.
                    val pendingIntent = PendingIntent.getBroadcast(context, next.time.toInt(), alarmTicketIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                    service.set(AlarmManager.RTC, next.time, pendingIntent)
                }
            }
        }    }
}
