/*
 * Robolectric tests for the information tab, push messages and the notification settings, with
 * ServerReplacement answering the app. Data is set up through the app's own Api calls, made to
 * finish with `await`, and it is loaded into the local DAOs through `growsnapService` before a
 * screen opens. A second account plays a friend, switching `app.user` back and forth. Push tests
 * deliver a RemoteMessage to a freshly built `GrowsnapMessagingService`, then replay the posted
 * notification's intent through LaunchActivity into MainActivity.
 */
package jp.co.welvelix.growsnap.information

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import jp.co.welvelix.growsnap.GrowsnapDetailFragment
import jp.co.welvelix.growsnap.InformationDetailFragment
import jp.co.welvelix.growsnap.InitialNotificationSettingActivity
import jp.co.welvelix.growsnap.LaunchActivity
import jp.co.welvelix.growsnap.MainActivity
import jp.co.welvelix.growsnap.NotificationSettingActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.ApproveShareLambda
import jp.co.welvelix.growsnap.api.await
import jp.co.welvelix.growsnap.api.model.ShareApproveReceiveModel
import jp.co.welvelix.growsnap.api.signIn
import jp.co.welvelix.growsnap.calendar.CalendarActivity
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.home.growsnap
import jp.co.welvelix.growsnap.home.home
import jp.co.welvelix.growsnap.home.idle
import jp.co.welvelix.growsnap.home.until
import jp.co.welvelix.growsnap.mypage.MyPageV2Activity
import jp.co.welvelix.growsnap.service.GrowsnapInstanceIDService
import jp.co.welvelix.growsnap.service.GrowsnapMessagingService
import jp.co.welvelix.growsnap.utils.SharedPrefUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import q.rorbin.badgeview.QBadgeView
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** Notifications, pushes and their settings, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class InformationTest {
    private val app = RuntimeEnvironment.getApplication() as GrowsnapApplication
    /**
     * A getter, so the DAOs come from the component the app holds at each use.
     */
    private val db get() = app.appComponent()

    /**
     * Turns a call that reports its end to a Boolean callback into a value `await` returns, so the
     * test goes on only after loading ends.
     */
    private fun load(call: ((Boolean) -> Unit) -> Unit) = await { suspendCoroutine<Boolean> { c -> call { c.resume(it) } } }

    /** A friend accepts my invite link (a "for you" notice of type 3 naming no growsnap); then, given my growsnap gs, reacts to it. */
    private fun friendLinksUp(gs: Int = 0) {
        val me = app.user
        // The invite is made as the first user, before `signIn` switches `app.user` to a new
        // account.
        val temp = await { Api.makeAccountShareTemp() }!!.tempId!!
        signIn(app)
        val friend = app.user
        // The new account, the friend, accepts the invite, which leaves a type-3 notice for the
        // first user.
        await { suspendCoroutine<ShareApproveReceiveModel?> { Api.execute(ApproveShareLambda(it, temp)) } }
        // Later steps act as the first user again.
        app.user = me
        if (gs > 0) {
            await { Api.saveGrowsnapShareAccountList(gs, arrayListOf(friend.accountListId)) }
            // Acting as the friend, reaction state 1 is set on the shared growsnap, then the first
            // user comes back.
            app.user = friend; await { Api.changeGrowsnapShareReactionState(gs, 1, true) }; app.user = me
        }
    }

    /** Signed in with the lists sign-in loads, on the home screen's information tab. */
    private fun informationTab(): MainActivity {
        // Notifications are loaded before the home screen opens, so its lists have rows.
        load { app.growsnapService!!.setNotificationList(it) }
        return app.home().also { it.mainBottomNavigationView.selectedItemId = R.id.menuInformation; idle() }
    }

    /**
     * The fifth tab's view holds exactly one QBadgeView (`single` fails otherwise); the badge
     * counts as shown while its private `text` field is non-null.
     */
    private fun MainActivity.badgeShown() = (mainBottomNavigationView.bottomNavigationItemViews[4] as ViewGroup)
        .run { (0 until childCount).map { getChildAt(it) } }.filterIsInstance<QBadgeView>().single().let { QBadgeView::class.java.getDeclaredField("text").apply { isAccessible = true }.get(it) != null }

    private fun RecyclerView.tap(position: Int) {
        // Measured and laid out at 1080x1920 so the list binds view holders before one is looked
        // up.
        measure(0, 0); layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick(); idle()
    }

    @Test
    fun bothTabsListTheAccountsNotifications() {
        signIn(app); friendLinksUp()
        val home = informationTab()
        // One notice on each tab: the friend's acceptance for the user, and one news notice.
        assertEquals(1, home.requireViewById<RecyclerView>(R.id.informationCustomerList).adapter!!.itemCount)
        assertEquals(1, home.requireViewById<RecyclerView>(R.id.informationNewsList).adapter!!.itemCount)
    }

    @Test
    fun aTappedNotificationOpensItsDetailReadAndTheBadgeGoes() {
        signIn(app)
        val home = informationTab()
        // The new account starts with an unopened news notice.
        assertTrue(db.newsNotificationDao().existsNotOpened(app.accountListId))
        home.requireViewById<RecyclerView>(R.id.informationNewsList).tap(0)
        // The detail shows that news title; after the tap the notice is opened and the badge is
        // gone.
        assertEquals("グロースナップへようこそ", home.requireViewById<TextView>(R.id.informationDetailTitle).text)
        assertFalse(db.newsNotificationDao().existsNotOpened(app.accountListId))
        assertFalse(home.badgeShown())
    }

    @Test
    fun aShareNoticeWhoseGrowsnapIsGoneShowsItDeleted() {
        signIn(app); friendLinksUp()
        val home = informationTab()
        home.requireViewById<RecyclerView>(R.id.informationCustomerList).tap(0)
        // The notice names no growsnap, so the detail shows it deleted and hides the reaction
        // button.
        assertEquals(View.VISIBLE, home.requireViewById<View>(R.id.informationDetailShareDeleted).visibility)
        assertEquals(View.GONE, home.requireViewById<View>(R.id.informationDetailShareReactionBtn).visibility)
    }

    @Test
    fun aReactionNoticeLeadsToMyGrowsnap() {
        signIn(app); val gs = app.growsnap("Zoo"); friendLinksUp(gs)
        load { app.growsnapService!!.setGrowsnapList(it) }
        // Its thumbnail as a device that showed it holds it (the detail reads it blocking the main thread).
        db.growsnapListDao().select(gs)!!.run { listOf(gsThumbnail, gsThumbnailFile) }.forEach {
            // One-byte files are enough for the detail to find both thumbnail names.
            File(app.persistenceDir, "${app.user.userId}/gs_thumb/$it").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(1))
        }
        val home = informationTab()
        // The reaction notice is type 4; its index in the DAO list is used as its list position.
        val reaction = db.customerNotificationDao().selectByAccountListId(app.accountListId)!!.indexOfFirst { it.type == 4 }
        home.requireViewById<RecyclerView>(R.id.informationCustomerList).tap(reaction)
        home.requireViewById<View>(R.id.informationDetailReactionConfirmBtn).performClick(); idle()
        assertTrue(home.supportFragmentManager.fragments.any { it is GrowsnapDetailFragment })
    }

    @Test
    fun aNoticeLeftBeforeItsThumbnailArrivesStaysClosed() {
        signIn(app); val gs = app.growsnap("Zoo"); friendLinksUp(gs)
        load { app.growsnapService!!.setGrowsnapList(it) }
        val home = informationTab()
        val reaction = db.customerNotificationDao().selectByAccountListId(app.accountListId)!!.indexOfFirst { it.type == 4 }
        home.requireViewById<RecyclerView>(R.id.informationCustomerList).tap(reaction)
        home.onBackPressed()
        // About 1 s of idles lets the thumbnail download end after the detail was left.
        repeat(40) { idle(); Thread.sleep(25) }  // the thumbnail's download ends with no view to show it in
        assertEquals("InformationFragment", home.showFragmentName)
    }

    @Test
    fun allowingAtTheFirstOptInAlsoTurnsOnTheEventReminder() {
        signIn(app)
        val screen = Robolectric.buildActivity(InitialNotificationSettingActivity::class.java).setup().get()
        // The view tagged "notification_true" is the allow choice.
        screen.window.decorView.findViewWithTag<View>("notification_true").performClick()
        until { db.notificationSettingDao().select(app.accountListId)?.notificationEventFlg == true }
    }

    private fun push(vararg data: Pair<String, String>) =
        Robolectric.buildService(GrowsnapMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(mapOf(*data)))

    /**
     * Each push posts under the same id, so this returns the newest one.
     */
    private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(GrowsnapMessagingService.GROWSNAP_NOTIFICATION_ID)

    private fun next(activity: Activity): Intent {
        var next: Intent? = null
        // Starts from the given screen are checked first, then starts from the application.
        until { next = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    /** The tap on the shown push: LaunchActivity routes it to the home screen. */
    private fun tapPush(): MainActivity {
        // The notification's saved intent is replayed into LaunchActivity, and the screen it
        // starts is opened as MainActivity.
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, shadowOf(posted.contentIntent).savedIntent).setup().get()
        return Robolectric.buildActivity(MainActivity::class.java, next(launch)).setup().get()
    }

    @Test
    fun aForYouPushOpensThatNoticeOnTheInformationTab() {
        signIn(app); friendLinksUp()
        load { app.growsnapService!!.setNotificationList(it) }
        // `single` requires exactly one for-you notice, whose id the push carries.
        val id = db.customerNotificationDao().selectByAccountListId(app.accountListId)!!.single().notificationCustomerListId
        push("is_news" to "false", "title" to "Shared", "body" to "A friend", "account_notification_id" to "$id", "location_type" to "1")
        assertEquals("Shared", posted.extras.getString("android.title"))
        val main = tapPush()
        until { main.supportFragmentManager.fragments.any { it is InformationDetailFragment } }
        assertEquals("シェアが承認されました", main.requireViewById<TextView>(R.id.informationDetailTitle).text)
    }

    @Test
    fun aPushOpensTheScreenOfItsLocationType() {
        signIn(app)
        for ((type, screen) in listOf("4" to CalendarActivity::class.java.name, "5" to MyPageV2Activity::class.java.name)) {
            push("title" to "t", "location_type" to type)
            // Types 4 and 5 start the calendar and my-page screens from MainActivity; the type is
            // the failure message.
            assertEquals(type, screen, next(tapPush()).component!!.className)
        }
        push("title" to "t", "location_type" to "3")
        // Type 3 starts no screen but shows ThemeFragment on the home screen.
        assertEquals("ThemeFragment", tapPush().showFragmentName)
    }

    @Test
    fun aPushWithoutLocationTypeOpensNothing() {
        push("title" to "Hello")
        // A push without a location type posts a notification with no content intent.
        assertNull(posted.contentIntent)
    }

    @Test
    fun aRefreshedTokenRegistersTheDeviceOnlyWhenSignedIn() {
        val service = Robolectric.buildService(GrowsnapInstanceIDService::class.java).create().get()
        service.onTokenRefresh()
        // Before sign-in, a refreshed token is not stored.
        assertEquals("", SharedPrefUtil(app).getSnsToken())
        signIn(app)
        // LaunchActivity is created after sign-in, before the second refresh.
        Robolectric.buildActivity(LaunchActivity::class.java).create()
        service.onTokenRefresh(); idle()
        assertEquals(FirebaseInstanceId.getInstance().token, SharedPrefUtil(app).getSnsToken())
        // The stored endpoint has ":endpoint/GCM/" in it.
        assertTrue(SharedPrefUtil(app).getSnsEndpoint().contains(":endpoint/GCM/"))
    }

    @Test
    fun aSwitchIsSavedOnTheServerAndInRealm() {
        signIn(app)
        load { app.growsnapService!!.setNotificationSetting(it) }
        val screen = Robolectric.buildActivity(NotificationSettingActivity::class.java).setup().get()
        screen.requireViewById<Switch>(R.id.notNewsSwitch).isChecked = false
        // Turning off the news switch writes false to the local setting.
        until { db.notificationSettingDao().select(app.accountListId)?.notificationNewsFlg == false }
        load { app.growsnapService!!.setNotificationSetting(it) }
        // Loading the settings from the server again keeps news off, and the for-you flag stays
        // on.
        db.notificationSettingDao().select(app.accountListId)!!.run { assertFalse(notificationNewsFlg); assertTrue(notificationCustomerFlg) }
    }

    @Test
    fun withDeviceNotificationsOffTheSettingsScreenAsksToTurnThemOn() {
        signIn(app)
        // With device notifications off, the settings screen asks for them in a dialog.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        Robolectric.buildActivity(NotificationSettingActivity::class.java).setup(); idle()
        assertEquals(app.getString(R.string.notification_dialog_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }
}
