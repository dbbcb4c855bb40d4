/*
 * Drives photo print, store orders and studio ticket activation against the server replacement
 * under Robolectric with native graphics, so real JPEG files can be encoded for upload. The
 * top-level helpers are imported by other test files: links scrapes every single-quoted href of a
 * served page, tap replays a link through the WebView's client, and next waits for an activity
 * start. Each test signs in and grants storage permissions first. It then moves from the home
 * screen's store tab or from my page through started intents, building each next activity from the
 * intent the previous one recorded.
 */
package jp.co.welvelix.growsnap.order

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.welvelix.growsnap.ConfirmTicketActivity
import jp.co.welvelix.growsnap.GalleryActivity
import jp.co.welvelix.growsnap.MainActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.ServerReplacement
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.await
import jp.co.welvelix.growsnap.api.signIn
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.WebViewRequest
import jp.co.welvelix.growsnap.component.DateSelectorView
import jp.co.welvelix.growsnap.component.GrowsnapActivateResultDialog
import jp.co.welvelix.growsnap.home.growsnap
import jp.co.welvelix.growsnap.home.home
import jp.co.welvelix.growsnap.home.idle
import jp.co.welvelix.growsnap.home.today
import jp.co.welvelix.growsnap.home.until
import jp.co.welvelix.growsnap.mypage.MyPageV2Activity
import jp.co.welvelix.growsnap.photoprint.PhotoPrintUploadActivity
import jp.co.welvelix.growsnap.scene.GlobalSceneManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** The links of a page the server replacement serves, growsnap:// or not. */
fun links(url: String) = Regex("href='([^']*)'").findAll(URL(url).readText()).map { it.groupValues[1].replace("&amp;", "&") }.toList()

/** The WebView following a link the way a tap does: the page is fetched, then its client sees the link. */
fun WebView.tap(link: String): Boolean {
    // Describes a main-frame GET made by a gesture with no headers, so the client treats it as a
    // user's tap rather than a redirect or subframe load.
    val request = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(link)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
    // When the client does not claim the link, the link is fetched first, which throws if the
    // server cannot serve it, and then loaded in the WebView; idle runs posted work either way,
    // and the client's answer is returned.
    return webViewClient.shouldOverrideUrlLoading(this, request).also { if (!it) { URL(link).readText(); loadUrl(link) }; idle() }
}

fun next(activity: Activity): Intent {
    var next: Intent? = null
    // Only the given activity's recorded starts are checked, unlike the my-page helper that also
    // looks at the application.
    until { next = shadowOf(activity).nextStartedActivity; next != null }
    return next!!
}

/** Photo print, orders and tickets, signed in, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OrderTest {
    private val app = RuntimeEnvironment.getApplication() as GrowsnapApplication

    @Before
    fun signedIn() {
        signIn(app)
        // Storage permissions are granted up front, so the gallery and upload screens can go on
        // without a permission prompt.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
    }

    private fun MainActivity.store() = requireViewById<WebView>(R.id.growsnapOrderView)

    /**
     * Selecting the album item shows the store, and idle lets the page load be issued before the
     * WebView is returned.
     */
    private fun MainActivity.storeTab() = also { mainBottomNavigationView.selectedItemId = R.id.menuAlbum; idle() }.store()

    @Test
    fun aCalendarOrderedInTheStoreRefreshesTheHomeDataAndShowsTheHistory() {
        // Creates a growsnap and keeps its id, which the ordered calendar and the reorder link
        // must carry.
        val gs = app.growsnap("Zoo")
        val home = app.home()
        val store = home.storeTab() // the store, an item ordered
        assertEquals(WebViewRequest(home).orderURL, shadowOf(store).lastLoadedUrl)
        // Orders by tapping the first store link whose query names the calendar item.
        store.tap(links(store.url!!).first { "item=calendar" in it })
        store.tap("growsnap://gohistory") // the home data refreshed after the order; the history
        // Polls until the stored order calendar points at the new growsnap, which shows the home
        // data was refreshed after the order.
        until { app.appComponent().productCalendarDao().selectOrderCalendar(app.accountListId)?.accountGrowsnapId == gs }
        val history = next(home)
        // The history start must carry go_history set to true, so my page opens on the order
        // history.
        assertTrue(history.getBooleanExtra("go_history", false))
        // The order's reorder link on the history page opens the store on the same item and growsnap
        val page = Robolectric.buildActivity(MyPageV2Activity::class.java, history).setup().get()
        val web = page.requireViewById<WebView>(R.id.myPageWebView)
        web.tap(links(web.url!!).first { it.startsWith("growsnap://reorder") })
        // Idling after setup lets the rebuilt MainActivity load its store page before the URL is
        // read.
        val again = Robolectric.buildActivity(MainActivity::class.java, next(page)).setup().get().also { idle() }
        // The store must reopen on the calendar item, with defaultGrowsnapId set to the growsnap
        // created above.
        assertEquals(WebViewRequest(home).getRepageOrderWithParamURL("item?item=calendar&defaultGrowsnapId=$gs"), shadowOf(again.store()).lastLoadedUrl)
    }

    /** The gallery the store's photo print link opens, with photos chosen (good: readable) and its complete button tapped; the upload screen it opens, not yet created. */
    private fun upload(vararg good: Boolean): ActivityController<PhotoPrintUploadActivity> {
        val home = app.home()
        home.storeTab().tap(links(home.store().url!!).first { it.startsWith("growsnap://photoprintselect") })
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, next(home)).setup().get()
        // Clears the selection held statically by GalleryActivity, which would otherwise carry
        // photos over from earlier tests.
        GalleryActivity.SelectImageController.removeAll()
        good.forEachIndexed { i, ok ->
            val file = File(app.cacheDir, "print$i.jpg").apply { outputStream().use { if (ok) Bitmap.createBitmap(80, 60, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, it) else it.write(1) } }
            // Media ids follow the argument index, so two photos get ids 0 and 1.
            GalleryActivity.SelectImageController.add(GalleryActivity.MediaData(i.toLong(), "image", fileFullPath = file.path))
        }
        gallery.requireViewById<View>(R.id.toolbarRightText).performClick()
        // The upload activity is returned unbuilt, so each test chooses its own lifecycle steps.
        return Robolectric.buildActivity(PhotoPrintUploadActivity::class.java, next(gallery))
    }

    @Test
    fun photosSentForPrintingReachTheCart() {
        File(ServerReplacement.bucket, app.user.s3Dir).deleteRecursively() // left by an earlier run of the server, whose ids start again
        val upload = upload(true, true).setup().pause().resume().get() // resumed again while its first start still runs
        val send = upload.requireViewById<Button>(R.id.uploadNextButton)
        // At most 100 rounds, each advancing the main looper by 500 ms and sleeping 50 ms of real
        // time for the background uploads; that is at most 50 s of looper time and about 5 s of
        // real time, and the loop ends without failing.
        repeat(100) { if (!send.isEnabled) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); Thread.sleep(50) } } // the screen counts the uploads once a second
        send.performClick()
        val order = Robolectric.buildActivity(MainActivity::class.java, next(upload)).setup().get().also { idle() }
        assertEquals(WebViewRequest(app).getRepageOrderURL("photoprint"), shadowOf(order.store()).lastLoadedUrl)
        // Wiping the user's directory first is what makes the count exact: two photos plus the
        // thumbnail give 3.
        assertEquals(3, File(ServerReplacement.bucket, app.user.s3Dir).walk().count { it.isFile && "print_temp" in it.path }) // the thumbnail and each photo once
    }

    @Test
    fun anUnreadablePhotoStopsTheUpload() {
        upload(true, false).setup()
        // The second photo is the one-byte file, so the upload must stop with the error alert.
        until { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message } == app.getString(R.string.upload_error_message) }
    }

    /**
     * Set by activate, so a test can still use the my page it built once activate returns.
     */
    private lateinit var page: MyPageV2Activity

    /** My page's "visit alice" link, the activation form filled in and sent; the result dialog's title. */
    private fun activate(shot: String): String {
        val home = app.home()
        home.requireViewById<View>(R.id.toolbarBackImage).performClick()
        page = Robolectric.buildActivity(MyPageV2Activity::class.java, next(home)).setup().get()
        page.requireViewById<WebView>(R.id.myPageWebView).tap("growsnap://visitalice")
        var form: View? = null
        until { form = page.supportFragmentManager.findFragmentByTag("growsnapActivate")?.view; form != null }
        form!!.findViewById<EditText>(R.id.inputStoreCode).setText("0001")
        form!!.findViewById<EditText>(R.id.inputContactCode).setText("12345")
        form!!.findViewById<DateSelectorView>(R.id.inputSnapDate).run { setSelectedValueDateString(shot); dateFullViewAfterChanged!!() }
        // The send button must already be enabled with the form filled in, or the assert fails
        // before the click.
        form!!.findViewById<View>(R.id.growsnapActivateButton).run { assertTrue(isEnabled); performClick() }
        var result: Dialog? = null
        // Waits for a result dialog that is showing, skipping others such as the progress spinner.
        until { result = ShadowDialog.getLatestDialog().takeIf { it is GrowsnapActivateResultDialog && it.isShowing }; result != null }
        // Today's date reads the success title view and any other date reads the failure title
        // view, so callers compare the text for either outcome.
        return result!!.findViewById<TextView>(if (shot == today) R.id.growsnapActivateResultTitle else R.id.growsnapActivateFailureTitle).text.toString()
    }

    /**
     * Blocks until the server's coupon list for the signed-in account comes back.
     */
    private fun tickets() = await { Api.getCouponList(app.accountListId) }

    @Test
    fun aStudioTicketIsActivatedAndItsCouponsListed() {
        assertEquals(app.getString(R.string.growsnap_activate_success_title), activate(today))
        // The scene manager records the ticket screen's start from the my page that activate
        // built.
        GlobalSceneManager(page).showConfirmTicket()
        val list = Robolectric.buildActivity(ConfirmTicketActivity::class.java, next(page)).setup().get().requireViewById<RecyclerView>(R.id.confirmTicketList)
        until { list.adapter?.itemCount == 2 } // the album and the photo print coupon the ticket brought
    }

    @Test
    fun aShootingDayBeforeTheAppsStartDayIsRefused() {
        // Formats the moment exactly 86,400,000 ms before now as yyyy-MM-dd.
        val before = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN).format(Date(System.currentTimeMillis() - 86_400_000L))
        assertEquals(app.getString(R.string.growsnap_activate_satuei_invalid_title), activate(before))
        // The refused activation must leave the account without any album coupon.
        assertTrue(tickets().album!!.isEmpty())
    }
}
