package jp.co.welvelix.growsnap.mypage

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import jp.co.welvelix.growsnap.ChangeMailActivity
import jp.co.welvelix.growsnap.DeliveryAddressActivity
import jp.co.welvelix.growsnap.MainActivity
import jp.co.welvelix.growsnap.MyPageActivity
import jp.co.welvelix.growsnap.NotificationSettingActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.SignInActivity
import jp.co.welvelix.growsnap.StaticActivity
import jp.co.welvelix.growsnap.UnregisterActivity
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.await
import jp.co.welvelix.growsnap.api.model.TagModel
import jp.co.welvelix.growsnap.api.signIn
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.WebViewRequest
import jp.co.welvelix.growsnap.component.DateSelectorView
import jp.co.welvelix.growsnap.component.GlobalProgress
import jp.co.welvelix.growsnap.home.home
import jp.co.welvelix.growsnap.home.idle
import jp.co.welvelix.growsnap.home.today
import jp.co.welvelix.growsnap.home.until
import jp.co.welvelix.growsnap.order.tap
import jp.co.welvelix.growsnap.user.UserEditV2Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** My page and the settings screens, signed in, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class MyPageTest {
    private val app = RuntimeEnvironment.getApplication() as GrowsnapApplication

    @Before
    fun signedIn() {
        signIn(app)
        // The service's callback is turned into a value by suspendCoroutine and await blocks on
        // it, so every test starts with the notification settings already stored locally.
        await { suspendCoroutine<Boolean> { c -> app.growsnapService!!.setNotificationSetting { c.resume(it) } } }
    }

    /**
     * Holds the controller of the last my page built by myPage, so a test can pause and resume
     * that screen; reading it before myPage has run throws because it is lateinit.
     */
    private lateinit var screen: ActivityController<MyPageV2Activity>

    /** My page as the home toolbar's my-page button opens it. */
    private fun myPage(): MyPageV2Activity {
        val home = app.home()
        // The click only records the start intent, because Robolectric does not launch it; the
        // next line builds the activity from that recorded intent and runs it through setup.
        home.requireViewById<View>(R.id.toolbarBackImage).performClick()
        screen = Robolectric.buildActivity(MyPageV2Activity::class.java, shadowOf(home).nextStartedActivity).setup()
        return screen.get()
    }

    private val MyPageV2Activity.web get() = requireViewById<WebView>(R.id.myPageWebView)

    /** The growsnap:// links of the page the WebView shows (or of url), as the server replacement serves it. */
    private fun links(url: String) = Regex("href='(growsnap://[^']*)'").findAll(URL(url).readText()).map { it.groupValues[1].replace("&amp;", "&") }.toList()

    private fun next(activity: android.app.Activity): Intent {
        var next: Intent? = null
        // Checks the screen first and then the application, because some links start their
        // activity from the application context; until decides how long polling may go on.
        until { next = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun eachLinkOfMyPageIsHandled() {
        val page = myPage()
        // Maps each link host to the class it must start, or to the intent action for the system
        // notification settings; hosts missing from this map only need tap to return true.
        val opens = mapOf("useredit" to UserEditV2Activity::class.java.name, "emailchange" to ChangeMailActivity::class.java.name,
            "withdrawal" to UnregisterActivity::class.java.name, "gotonotification" to Settings.ACTION_APP_NOTIFICATION_SETTINGS,
            "mypageclose" to MainActivity::class.java.name, "backhome" to MainActivity::class.java.name)
        val links = links(shadowOf(page.web).lastLoadedUrl)
        // The page must offer exactly these hosts: the mapped ones plus five handled without a
        // checked start, so a link added to or dropped from the page fails here.
        assertEquals(opens.keys + setOf("notificationchange", "visitalice", "gssharewindow", "logout", "appsflyer-event"), links.map { Uri.parse(it).host }.toSet())
        // Keeps the back stack as it stands, because links such as mypageclose or backhome may
        // change it and would affect the next link's run.
        val stack = app.activityBackStack.toList()
        for (link in links) {
            app.activityBackStack.run { clear(); addAll(stack) }
            // Each link gets a fresh my page built from the same intent, so a dialog, fragment or
            // finish left by one link cannot reach the next.
            val screen = Robolectric.buildActivity(MyPageV2Activity::class.java, page.intent).setup().get()
            assertTrue(link, screen.web.tap(link))
            // component?.className ?: action compares the class for explicit intents and the
            // action for the settings intent, which has no component.
            opens[Uri.parse(link).host]?.let { assertEquals(link, it, next(screen).run { component?.className ?: action }) }
            // The visitalice link starts no activity; it only adds the activation form fragment,
            // so the loop waits for that tag instead.
            if ("visitalice" in link) until { screen.supportFragmentManager.findFragmentByTag("growsnapActivate") != null }
        }
    }

    @Test
    fun theInviteLinkSharesANewTempUrl() {
        // Registers a handler for text/plain ACTION_SEND, so the share has a target to resolve and
        // the chooser intent gets started.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.google.android.gm"; name = "Compose" } })
        val zone = TimeZone.getDefault()
        // Fixing the default zone makes the formatted expiry deterministic; the finally block
        // restores it for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        try {
            val page = myPage()
            val t = System.currentTimeMillis() + 86_400_000 // the server's temp expires a day later, sent as UTC
            assertTrue(page.web.tap("growsnap://gssharewindow"))
            // The started intent is a chooser; its EXTRA_INTENT is the inner send intent, whose
            // text carries the temp URL and its expiry.
            val sent = next(page).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            // Formatting makeShareTempUrl with an empty argument leaves only the template's fixed
            // text, which must appear in what was sent.
            assertTrue(sent, sent.contains(app.getString(R.string.makeShareTempUrl, "")))
            // Two candidates a minute apart let the server's stamp fall into the following minute:
            // a t read at 09:59:59 still passes when the server stamps 10:00.
            val shown = listOf(t, t + 60_000).map { SimpleDateFormat("MM/dd HH:mm", Locale.JAPAN).format(Date(it)) } // in the device's zone
            assertTrue(sent, shown.any { it in sent })
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun theActivationSpinnerClosesWhenTheReplyComesWhileMyPageIsPaused() {
        myPage().web.tap("growsnap://visitalice")
        var form: View? = null
        until { form = screen.get().supportFragmentManager.findFragmentByTag("growsnapActivate")?.view; form != null }
        // Fills in the form with a store code, a contact code and today's date before sending.
        form!!.findViewById<EditText>(R.id.inputStoreCode).setText("0001")
        form!!.findViewById<EditText>(R.id.inputContactCode).setText("12345")
        // The date view's dateFullViewAfterChanged hook is run right after the value is set; the
        // !! throws if the view has no hook.
        form!!.findViewById<DateSelectorView>(R.id.inputSnapDate).run { setSelectedValueDateString(today); dateFullViewAfterChanged!!() }
        form!!.findViewById<View>(R.id.growsnapActivateButton).performClick()
        // The latest dialog after the click is taken as the progress spinner; the cast fails if
        // any other dialog showed up first.
        val spinner = ShadowDialog.getLatestDialog() as GlobalProgress
        screen.pause() // before the reply, which comes on the main looper
        // The spinner must close while the screen is paused; the resume that follows checks that
        // it does not show again.
        until { !spinner.isShowing }
        screen.resume()
        assertFalse(spinner.isShowing)
    }

    @Test
    fun theNotificationFlagsOfThePageAreStored() {
        val page = myPage()
        page.web.tap("growsnap://notificationchange?user=OFF&news=ON")
        // The stored flags follow the query: user=OFF clears notificationCustomerFlg and news=ON
        // sets notificationNewsFlg for the signed-in account.
        app.appComponent().notificationSettingDao().select(app.accountListId)!!.run { assertFalse(notificationCustomerFlg); assertTrue(notificationNewsFlg) }
    }

    @Test
    fun logoutSignsOutAndGoesToSignIn() {
        val page = myPage()
        page.web.tap("growsnap://logout")
        // -1 is DialogInterface.BUTTON_POSITIVE, confirming the logout question.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick()
        // Sign-out completes asynchronously, so the test waits for the completion message;
        // confirming it and idling then records the sign-in start.
        until { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message == app.getString(R.string.mypage_logout_complete_msg) }
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick(); idle()
        assertEquals(SignInActivity::class.java.name, next(page).component!!.className)
        // An empty s3Dir shows that the logout cleared the stored user.
        assertEquals("", app.user.s3Dir)
    }

    @Test
    fun aTagDeletedOnTheTagPageLeavesTheLocalStore() {
        // Registers the tag on the server and then reloads the tag list into the local store, so
        // its local accountTagId can be read.
        await { Api.registerTags(TagModel().apply { accountListId = app.accountListId; hash = app.hash; name = "Park"; type = 2 }) }
        await { suspendCoroutine<Boolean> { c -> app.growsnapService!!.setTagsList { c.resume(it) } } }
        val id = app.appComponent().tagDao().selectAll(app.accountListId)!!.first { it.name == "Park" }.accountTagId
        val page = myPage()
        assertTrue(page.web.tap("growsnap://tagdelete"))  // a link without an id deletes nothing
        // The failed delete is reported by the ng toast, and the row below must still be present.
        assertEquals(app.getString(R.string.mypage_delete_data_ng_msg), ShadowToast.getTextOfLatestToast())
        assertTrue(app.appComponent().tagDao().select(id) != null)
        // Appending delete=id to the tag setting URL makes the served page hold a single delete
        // link carrying that id.
        val link = links(WebViewRequest(page).tagSettingURL + "&delete=$id").single()
        assertTrue(page.web.tap(link))
        // Deletion runs asynchronously, so the test polls until the row is gone.
        until { app.appComponent().tagDao().select(id) == null }
    }

    /** The legacy native menu: each item opens its screen; the static pages and the delivery page load their URLs. */
    @Test
    fun theLegacyMenuOpensTheStaticPagesAndSettings() {
        val menu = Robolectric.buildActivity(MyPageActivity::class.java).setup().get()
        // A null URL marks the push item, which opens a native screen with no web page to check.
        val items = mapOf(R.string.mypage_item_faq to WebViewRequest(menu).fAQURL, R.string.mypage_item_address to WebViewRequest(menu).getDeliveryAddressURL(),
            R.string.mypage_item_push to null)
        for ((item, url) in items) {
            menu.onClick(app.getString(item))
            val intent = next(menu)
            // Loads each started intent's class by name, so one loop can build whichever screen
            // the menu item opened.
            val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent).setup().get()
            // Static pages and the delivery page use different WebView ids, so the id is chosen by
            // the screen's type.
            url?.let { assertEquals(it, shadowOf(screen.requireViewById<WebView>(if (screen is StaticActivity) R.id.staticWebView else R.id.deliveryWAddressWebView)).lastLoadedUrl) }
                ?: assertTrue(screen is NotificationSettingActivity)
        }
    }

    @Test
    fun anUnknownStaticPageLoadsNothing() {
        // A page extra naming no known page must leave the WebView with nothing loaded, shown by
        // an empty lastLoadedUrl.
        val screen = Robolectric.buildActivity(StaticActivity::class.java, Intent(app, StaticActivity::class.java).putExtra("page", "none")).setup().get()
        assertEquals("", shadowOf(screen.requireViewById<WebView>(R.id.staticWebView)).lastLoadedUrl)
    }

    @Test
    fun theDeliveryPageLinksBackToMyPage() {
        val menu = Robolectric.buildActivity(MyPageActivity::class.java).setup().get()
        menu.onClick(app.getString(R.string.mypage_item_address))
        val screen = Robolectric.buildActivity(DeliveryAddressActivity::class.java, next(menu)).setup().get()
        val web = screen.requireViewById<WebView>(R.id.deliveryWAddressWebView)
        // Taps the first backmypage link in the delivery page as the server serves it.
        assertTrue(web.tap(links(shadowOf(web).lastLoadedUrl).first { "backmypage" in it }))
        assertEquals(MyPageActivity::class.java.name, next(screen).component!!.className)
    }
}
