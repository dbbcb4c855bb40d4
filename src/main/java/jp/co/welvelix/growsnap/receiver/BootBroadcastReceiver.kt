/*
 * After the device finishes booting, reads the saved notification settings and sets each alarm
 * again only if it is still wanted and tied to an account.
 */
package jp.co.welvelix.growsnap.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import jp.co.welvelix.growsnap.utils.SharedPrefUtil

/**
 * Alarms are lost on a reboot. Sets again the ones MainActivity armed (setEventAlarm and
 * setTicketExpiredAlarm), as their settings in the preferences tell.
 */
class BootBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context or any other action is ignored.
        if (context != null && intent?.action == Intent.ACTION_BOOT_COMPLETED) {
            val sharedPrefUtil = SharedPrefUtil(context)
            // An account ID of 0 or less counts as no account, so no alarm is set for it.
            if (sharedPrefUtil.getNeedEventNotification() && sharedPrefUtil.getEventNotificationAccountListId() > 0) {
                setAlarm(context)
            }
            if (sharedPrefUtil.getNeedTicketExpiredNotification() && sharedPrefUtil.getTicketExpiredNotificationAccount() > 0) {
                setTicketAlarm(context)
            }
        }
    }
}
