/*
 * Fires at one ticket notification time carried in the "targetDateTime" extra. It shows one
 * notification per ticket that the DAO returns for that instant, then schedules itself for the
 * next ticket later the same day. Together with RepeatAlarmTicketBroadcastReceiver, which starts
 * each day's chain, alarms hop from ticket time to ticket time until none remain before 23:59:59.
 * The last handled time is stored so that a repeated broadcast for the same or an earlier time
 * does nothing.
 */
package jp.co.welvelix.growsnap.receiver

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import java.util.Calendar

import jp.co.welvelix.growsnap.LaunchActivity
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.utils.showPushNotification
import jp.co.welvelix.growsnap.utils.SharedPrefUtil

class AlarmTicketBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null) {
            val sharedPrefUtil = SharedPrefUtil(context)
            val needTicketExpiredNotification = sharedPrefUtil.getNeedTicketExpiredNotification()
            val ticketExpiredNotificationAccount = sharedPrefUtil.getTicketExpiredNotificationAccount()
            val application = context.applicationContext
            val lastTicketExpiredNotificationDateTime = sharedPrefUtil.getLastTicketExpiredNotificationDateTime()
            // compareDateTime is positive only when the stored last time is strictly earlier than
            // now.
            if (needTicketExpiredNotification && ticketExpiredNotificationAccount > 0 && application is GrowsnapApplication && compareDateTime(lastTicketExpiredNotificationDateTime) > 0) {
                if (intent == null) {
                    return
                }
                // -1 marks a missing extra, and the broadcast is dropped.
                val targetDateTime = intent.getLongExtra("targetDateTime", -1)
                if (targetDateTime == -1L) {
                    return
                }
                val targetCalendar = Calendar.getInstance()
                targetCalendar.timeInMillis = targetDateTime
                val localPushTicketDao = application.appComponent().localPushTicketDao()
                // The same instant is passed as both bounds of the query.
                val list = localPushTicketDao.selectByNotificationDate(ticketExpiredNotificationAccount, targetCalendar.time, targetCalendar.time)
                if (list != null && list.isNotEmpty()) {
                    // Recorded before notifying; when no ticket matches, nothing is recorded and
                    // no further alarm is scheduled here, which ends the chain for the day.
                    sharedPrefUtil.setLastTicketExpiredNotificationDateTime(targetCalendar.timeInMillis)
                    for (data in list) {
                        val title = data.title?: ""
                        val message = data.summary?: ""
                        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        val intent = Intent(context, LaunchActivity::class.java)
                        intent.putExtra("notificationTicket", true)
                        // Ticket id plus the low 32 bits of the target millis, used as both
                        // request code and notification id, so each ticket at each time gets its
                        // own PendingIntent and notification.
                        val notificationId = data.accountTicketId + targetCalendar.timeInMillis.toInt()
                        showPushNotification(context, manager, title, message, PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT), notificationId)
                    }
                    // Searching from one minute after the target keeps the tickets just shown from
                    // being found again.
                    val nextTargetCalendar = Calendar.getInstance()
                    nextTargetCalendar.timeInMillis = targetDateTime
                    nextTargetCalendar.add(Calendar.MINUTE, 1)
                    val nextTodayEndCalendar = Calendar.getInstance()
                    nextTodayEndCalendar.timeInMillis = nextTargetCalendar.timeInMillis
                    nextTodayEndCalendar.set(Calendar.HOUR_OF_DAY, 23)
                    nextTodayEndCalendar.set(Calendar.MINUTE, 59)
                    nextTodayEndCalendar.set(Calendar.SECOND, 59)
                    nextTodayEndCalendar.clear(Calendar.MILLISECOND)
                    val dao = application.appComponent().localPushTicketDao()
                    val nextTicketData = dao.selectFirstByNotificationDate(ticketExpiredNotificationAccount, nextTargetCalendar.time, nextTodayEndCalendar.time)
                    // Without a later ticket today, the chain stops; the daily
                    // RepeatAlarmTicketBroadcastReceiver run starts the next one.
                    val next = nextTicketData?.notificationDate?: return
                    val service = context.getSystemService(Context.ALARM_SERVICE)
                    if (service is AlarmManager) {
                        val alarmTicketIntent = Intent(context, AlarmTicketBroadcastReceiver::class.java)
                        alarmTicketIntent.putExtra("targetDateTime", next.time)
                        // The request code comes from the next time, so alarms for different times
                        // stay separate, and FLAG_UPDATE_CURRENT refreshes the extra of one that
                        // already exists.
                        val pendingIntent = PendingIntent.getBroadcast(context, next.time.toInt(), alarmTicketIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                        // A one-shot RTC alarm, which does not wake the device.
                        service.set(AlarmManager.RTC, next.time, pendingIntent)
                    }
                }
            }
        }
    }

    private fun getTodayDateTime(): Long {
        val cal = Calendar.getInstance()
        return cal.timeInMillis
    }

    /**
     * Reduces the Long difference to -1, 0 or 1 rather than converting it to Int.
     */
    private fun compareDateTime(anotherDateTime: Long): Int {
        val diff = getTodayDateTime() - anotherDateTime
        return when {
            diff > 0 -> 1
            diff < 0 -> -1
            else -> 0
        }
    }

}
