package jp.co.welvelix.growsnap.order

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import jp.co.welvelix.growsnap.MainActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.signIn
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.WebViewRequest
import jp.co.welvelix.growsnap.home.growsnap
import jp.co.welvelix.growsnap.home.home
import jp.co.welvelix.growsnap.home.idle
import jp.co.welvelix.growsnap.home.until
import jp.co.welvelix.growsnap.mypage.MyPageV2Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** The links of a page the server replacement serves, growsnap:// or not. */
fun links(url: String) = Regex("href='([^']*)'").findAll(URL(url).readText()).map { it.groupValues[1].replace("&amp;", "&") }.toList()

/** The WebView following a link the way a tap does: the page is fetched, then its client sees the link. */
fun WebView.tap(link: String): Boolean {
    val request = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(link)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
    return webViewClient.shouldOverrideUrlLoading(this, request).also { if (!it) { URL(link).readText(); loadUrl(link) }; idle() }
}

fun next(activity: Activity): Intent {
    var next: Intent? = null
    until { next = shadowOf(activity).nextStartedActivity; next != null }
    return next!!
}

/** Area H: photo print, orders and tickets (H1-H7), signed in, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class OrderTest {
    private val app = RuntimeEnvironment.getApplication() as GrowsnapApplication

    @Before
    fun signedIn() = signIn(app)

    private fun MainActivity.store() = requireViewById<WebView>(R.id.growsnapOrderView)

    @Test
    fun aCalendarOrderedInTheStoreRefreshesTheHomeDataAndShowsTheHistory() {
        val gs = app.growsnap("Zoo")
        val home = app.home()
        home.mainBottomNavigationView.selectedItemId = R.id.menuAlbum; idle()
        val store = home.store()
        assertEquals(WebViewRequest(home).orderURL, shadowOf(store).lastLoadedUrl)
        store.tap(links(store.url!!).first { "item=calendar" in it })
        store.tap("growsnap://gohistory")
        until { app.appComponent().productCalendarDao().selectOrderCalendar(app.accountListId)?.accountGrowsnapId == gs }
        val history = next(home)
        assertEquals(MyPageV2Activity::class.java.name, history.component!!.className)
        assertTrue(history.getBooleanExtra("go_history", false))
    }
}
