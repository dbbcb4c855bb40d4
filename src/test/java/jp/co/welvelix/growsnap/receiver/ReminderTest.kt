/*
 * Checks the local reminders: the daily event alarm, the ticket expiry alarm, the instant a studio
 * ticket's notification is stored at, and re-arming after a reboot. fire stands in for
 * AlarmManager: it cancels and sends each scheduled PendingIntent, then runs the main looper so
 * the receivers post their notifications. texts reads those notifications back from the shadow
 * NotificationManager. Tests first set SharedPrefUtil flags or server settings, then arm alarms
 * through the home screen, setAlarm, setTicketAlarm or a boot broadcast.
 */
package jp.co.welvelix.growsnap.receiver

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import jp.co.welvelix.growsnap.LaunchActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.await
import jp.co.welvelix.growsnap.api.model.ActivateAliceTicketRequestModel
import jp.co.welvelix.growsnap.api.model.AliceActivateModel
import jp.co.welvelix.growsnap.api.signIn
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.db.model.LocalPushTicketData
import jp.co.welvelix.growsnap.home.event
import jp.co.welvelix.growsnap.home.home
import jp.co.welvelix.growsnap.home.today
import jp.co.welvelix.growsnap.utils.SharedPrefUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The alarms the home screen arms (MainActivity.setEventAlarm, setTicketExpiredAlarm) post their
 * notifications when they fire, and a reboot arms them again.
 */
@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    private val app = RuntimeEnvironment.getApplication() as GrowsnapApplication
    private val alarmManager = app.getSystemService(AlarmManager::class.java)!!
    private val alarms = shadowOf(alarmManager)
    private val prefs = SharedPrefUtil(app)

    /**
     * Returns the EXTRA_TEXT of every notification posted so far.
     */
    private fun texts() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getString(Notification.EXTRA_TEXT) }

    /** Fires the alarms set so far, the way AlarmManager does when they fall due. */
    private fun fire() {
        // Copies the list first, because cancel removes entries from scheduledAlarms and receivers
        // may schedule new ones; alarms set during this round wait for the next fire.
        val due = alarms.scheduledAlarms.toList()
        // Cancelling before sending makes each alarm leave the schedule once it fires, like a
        // one-shot alarm.
        due.forEach { alarmManager.cancel(it.operation!!); it.operation!!.send() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theDailyAlarmRemindsOfTodaysEventsOnceADay() {
        signIn(app)
        // Only the fourth of the five flags is true; when the update answers, the service reloads
        // the settings and its result resumes the wait.
        await { suspendCoroutine<Boolean> { c -> Api.updateNotificationSetting(app.accountListId, app.hash, false, false, false, true, false) {
            app.growsnapService!!.setNotificationSetting(c::resume) } } }
        app.event("Sports day"); app.event("Concert")
        app.home()  // the home screen arms the alarm, and keeps the reboot receiver on for it though ticket reminders are off
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(ComponentName(app, BootBroadcastReceiver::class.java)))
        fire()
        val reminders = listOf("Sports day", "Concert").map { app.getString(R.string.event_notification_common, it) }.toSet()
        // Comparing the set and the size together shows each event was reminded exactly once.
        assertEquals(reminders, texts().toSet())
        assertEquals(2, texts().size)
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.all {
            // Each notification must open LaunchActivity with KEY_EVNET_PUSH set to true.
            shadowOf(it.contentIntent).savedIntent.run { component!!.className == LaunchActivity::class.java.name && getBooleanExtra(AlarmBroadcastReceiver.KEY_EVNET_PUSH, false) } })
        setAlarm(app)
        fire()
        // Re-arming and firing again must post nothing new, so the count stays at 2 on the same
        // day.
        assertEquals(2, texts().size)
    }

    @Test
    fun aTicketDueTodayIsRemindedAtItsTime() {
        // Ticket reminders are turned on for account 7, the account the ticket below belongs to.
        prefs.setNeedTicketExpiredNotification(true); prefs.setTicketExpiredNotificationAccount(7)
        val now = Calendar.getInstance().timeInMillis
        val end = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59); set(Calendar.SECOND, 59) }
        app.appComponent().localPushTicketDao().insertOrUpdate(LocalPushTicketData().apply {
            accountTicketId = 3; accountListId = 7; title = "Ticket"; summary = "Your ticket expires soon"
            // The notification time is one minute ahead or halfway to 23:59:59, whichever is
            // sooner, so it stays today: at 23:58:00 the gap is 119 s, half is 59.5 s, and the
            // time is 23:58:59.5.
            notificationDate = Date(now + minOf(60_000L, (end.timeInMillis - now) / 2))
        })
        setTicketAlarm(app)
        fire()
        // The first round of alarms posts nothing; only the second round posts the ticket's
        // summary as the text.
        assertTrue(texts().isEmpty())
        fire()
        assertEquals(listOf("Your ticket expires soon"), texts())
    }

    @Test
    fun aStudioTicketsNotificationTimeIsTheServersInstantInAnyZone() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        try {
            signIn(app)
            val before = System.currentTimeMillis() / 1000 * 1000 // the server sends whole seconds
            await { suspendCoroutine<AliceActivateModel?> { c -> Api.activateAliceTicket(ActivateAliceTicketRequestModel().apply {
                // ymSatuei is today's date with its dashes removed, so yyyy-MM-dd becomes
                // yyyyMMdd.
                accountListId = app.accountListId; hash = app.hash; cdTenpo = "0001"; noToiawase = "12345"; ymSatuei = today.replace("-", "") }, c::resume) } }
            // Loads the local push tickets from the server, and the service's callback must report
            // true.
            assertTrue(await { suspendCoroutine<Boolean> { c -> app.growsnapService!!.setLocalPushTicketList(callback = c::resume) } })
            // The range from Date(0) to Long.MAX_VALUE selects every ticket of the account, and
            // there must be exactly one.
            val ticket = app.appComponent().localPushTicketDao().selectByNotificationDate(app.accountListId, Date(0), Date(Long.MAX_VALUE)).single()
            // With the zone set to Tokyo, the stored time must still fall between the start of the
            // test and now, so it was stored as the server's instant and not shifted by the zone.
            assertTrue("${ticket.notificationDate} before ${Date(before)}", ticket.notificationDate!!.time in before..System.currentTimeMillis())
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun aRebootArmsTheAlarmsAgain() {
        prefs.setNeedEventNotification(true); prefs.setEventNotificationAccountListId(7)
        prefs.setNeedTicketExpiredNotification(true); prefs.setTicketExpiredNotificationAccount(7)
        // The receiver is enabled first, so the boot broadcast reaches it whatever its state was
        // before.
        app.packageManager.setComponentEnabledSetting(ComponentName(app, BootBroadcastReceiver::class.java),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        // Both alarms must be armed again after the boot, identified by the receiver class each
        // PendingIntent targets.
        assertEquals(setOf(AlarmBroadcastReceiver::class.java.name, RepeatAlarmTicketBroadcastReceiver::class.java.name),
            alarms.scheduledAlarms.map { shadowOf(it.operation!!).savedIntent.component!!.className }.toSet())
    }
}
