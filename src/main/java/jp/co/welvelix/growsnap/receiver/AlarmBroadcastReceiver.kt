/*
 * Shows one notification for each calendar entry that the DAO returns for the stored account and
 * the start of today, at most once per day, when event notifications are on. SharedPrefUtil values
 * gate the work: the on flag, an account list id above zero, and a stored last-notified day string
 * that must be numerically below today's. Tapping any of these notifications opens LaunchActivity
 * with KEY_EVNET_PUSH set to true.
 */
package jp.co.welvelix.growsnap.receiver

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import java.util.Calendar

import jp.co.welvelix.growsnap.LaunchActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.utils.formatYYYYMMDD
import jp.co.welvelix.growsnap.utils.showPushNotification
import jp.co.welvelix.growsnap.utils.SharedPrefUtil

class AlarmBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null) {
            val sharedPrefUtil = SharedPrefUtil(context)
            val needEventNotification = sharedPrefUtil.getNeedEventNotification()
            val eventNotificationAccountListId = sharedPrefUtil.getEventNotificationAccountListId()
            val application = context.applicationContext
            val lastEventNotificationDate = sharedPrefUtil.getLastEventNotificationDate()
            // The GrowsnapApplication check is needed because the DAO is reached only through its
            // appComponent().
            if (needEventNotification && eventNotificationAccountListId > 0 && application is GrowsnapApplication && compareDateStr(lastEventNotificationDate) > 0) {
                // Clearing minute, second and millisecond, then setting hour 0, gives midnight at
                // the start of today.
                val todayStartCalendar = Calendar.getInstance()
                todayStartCalendar.clear(Calendar.MINUTE)
                todayStartCalendar.clear(Calendar.SECOND)
                todayStartCalendar.clear(Calendar.MILLISECOND)
                todayStartCalendar.set(Calendar.HOUR_OF_DAY, 0)
                val calendarDao = application.appComponent().calendarDao()
                val list = calendarDao.selectByStartDateOrEndDate(eventNotificationAccountListId, todayStartCalendar.time)
                if (list != null && list.isNotEmpty()) {
                    // The day is saved before the loop and only when entries exist, so a later
                    // broadcast on the same day shows nothing, while a day with no entries is
                    // checked again.
                    sharedPrefUtil.setLastEventNotificationDate(getTodayString())
                    for (data in list) {
                        // A recommend flag of 1 picks the personal wording; any other value picks
                        // the common one.
                        val message = if (data.getRecommendFlg() == 1) {
                            context.resources.getString(R.string.event_notification_personal, data.getName())
                        } else {
                            context.resources.getString(R.string.event_notification_common, data.getName())
                        }
                        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        val intent = Intent(context, LaunchActivity::class.java)
                        intent.putExtra(KEY_EVNET_PUSH, true)
                        // Every notification shares request code 0. FLAG_UPDATE_CURRENT makes them
                        // reuse one PendingIntent; each event has its own notification id.
                        showPushNotification(context, manager, "", message, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT), data.getAccountCalendarId())
                    }
                }
            }
        }
    }

    private fun getTodayString(): String {
        val cal = Calendar.getInstance()
        return cal.formatYYYYMMDD("", true)
    }

    /**
     * Parses both trimmed strings as Int and subtracts; for example 12 against 10 gives 2, which
     * allows notifying. Any parse failure leaves -1, which blocks notifying.
     */
    private fun compareDateStr(anotherStr: String): Int {
        var diff = -1
        try {
            val today = this.getTodayString().trim()
            diff = today.toInt() - anotherStr.trim().toInt()
        } catch (e: Exception) {
        }

        return diff
    }

    companion object {
        const val KEY_EVNET_PUSH = "key_event_push"
    }
}
