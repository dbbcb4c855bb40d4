/*
 * Robolectric tests of the signed-in home screen on a 411dp-wide configuration. Each test seeds
 * growsnaps on the server, builds home through HomeSupport's home(), then drives the list, sort
 * spinner, pull-to-refresh, bottom navigation, first-run guides, campaign banner and
 * recommended-calendar card. Results are checked through the titles the list holds, the fragment
 * MainActivity reports as shown, and the intents or URLs it starts. Steps that wait on server
 * replies poll with until.
 */
package jp.co.welvelix.growsnap.home

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.Spinner
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.ServerReplacement
import jp.co.welvelix.growsnap.api.signIn
import jp.co.welvelix.growsnap.calendar.CalendarActivity
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.WebViewRequest
import jp.co.welvelix.growsnap.component.CalendarOrderInformationDialog
import jp.co.welvelix.growsnap.component.GrowsnapServiceInformationDialog
import jp.co.welvelix.growsnap.mypage.MyPageV2Activity
import jp.co.welvelix.growsnap.order.links
import jp.co.welvelix.growsnap.order.tap
import jp.co.welvelix.growsnap.utils.SharedPrefUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The home screen, signed in, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp")
class HomeTest {
    /**
     * A fresh application per test; signedIn gives it an account before each test.
     */
    private val app = RuntimeEnvironment.getApplication() as GrowsnapApplication

    @Before
    fun signedIn() = signIn(app)

    @Test
    fun homeListsMyGrowsnapsLatestEventFirst() {
        // Created in the opposite order to their event dates, so the default order can only come
        // from the event date.
        app.growsnap("Walk", "2020-04-01"); app.growsnap("Zoo", "2020-05-01")
        val home = app.home()
        assertEquals(listOf("Zoo", "Walk"), home.titles())
        // One adapter item per growsnap, with no extra items.
        assertEquals(2, home.v<RecyclerView>(R.id.growsnapMainRecyclerGsView1).adapter!!.itemCount)
    }

    @Test
    fun theSecondSortPutsTheLastUpdatedFirst() {
        // Registered more than a second apart, with Walk last and dated earlier, so a last-updated
        // sort must reverse the event-date order.
        app.growsnap("Zoo", "2020-05-01"); Thread.sleep(1100); app.growsnap("Walk", "2020-04-01")
        val home = app.home()
        home.v<Spinner>(R.id.growsnapMainSortSpinner).setSelection(1); idle()
        assertEquals(listOf("Walk", "Zoo"), home.titles())
    }

    @Test
    fun pullToRefreshLoadsWhatTheServerGained() {
        val home = app.home()
        // Registered after home has loaded, so only a refresh can bring it into the list.
        app.growsnap("Picnic")
        val swipe = home.v<SwipeRefreshLayout>(R.id.growsnapMainSwipeRefreshLayout)
        // The listener a pull would call is read from the SwipeRefreshLayout's private mListener
        // field; this depends on that library field's name.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        refresh.onRefresh()
        until { home.titles() == listOf("Picnic") }
        // pulled again, then another tab chosen before the reply comes: the reply is stored, the home list shows it on return
        app.growsnap("Walk")
        // Switching tab straight after the refresh means the reply lands while the list is not
        // showing.
        refresh.onRefresh(); home.mainBottomNavigationView.selectedItemId = R.id.menuAlbum
        // The reply is stored in the local database even while another tab is shown.
        until { app.appComponent().growsnapListDao().selectAll(app.accountListId)!!.any { it.title == "Walk" } }
        home.mainBottomNavigationView.selectedItemId = R.id.menuGrowsnap
        until { "Walk" in home.titles() }
    }

    @Test
    fun bottomNavigationAndToolbarSwitchSections() {
        val home = app.home()
        // Choosing the information item shows the fragment MainActivity names InformationFragment.
        home.mainBottomNavigationView.selectedItemId = R.id.menuInformation; idle()
        assertEquals("InformationFragment", home.showFragmentName)
        home.mainBottomNavigationView.selectedItemId = R.id.menuGrowsnap; idle()
        // Back on the growsnap tab, the toolbar's right image starts the calendar.
        home.v<View>(R.id.toolbarRightImage).performClick()
        assertEquals(CalendarActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun theFirstRunGuidesFollowEachOther() {
        app.growsnap("Zoo")
        // With guides on, the first-run flags stay unset, so the guide dialogs appear on top of
        // home.
        app.home(guides = true)
        val guide = ShadowDialog.getLatestDialog() as GrowsnapServiceInformationDialog
        // Closing the first guide must record it as seen and open the calendar order guide next.
        guide.findViewById<View>(R.id.growsnapServiceInformationClose)!!.performClick(); idle()
        assertTrue(SharedPrefUtil(app).getInitialCoachFinish(app.accountListId))
        assertTrue(ShadowDialog.getLatestDialog() is CalendarOrderInformationDialog)
    }

    @Test
    fun theCampaignBannerOpensItsSection() {
        val home = app.home()
        // The banner jumps to the album section rather than starting a screen.
        home.v<View>(R.id.growsnapMainNengaBanner).performClick(); idle()
        assertEquals(R.id.menuAlbum, home.mainBottomNavigationView.selectedItemId)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aRecommendedGrowsnapOrdersItsCalendar() {
        val id = app.growsnap("Zoo")
        val home = app.home()
        val list = home.v<RecyclerView>(R.id.growsnapMainRecommendGs)
        // The only growsnap is the first recommended item; tapping it loads the order page in the
        // in-app WebView.
        list.findViewHolderForAdapterPosition(0)!!.itemView.v<View>(R.id.growsnapMainRecommendGrowsnap).performClick(); idle()
        val store = home.v<WebView>(R.id.growsnapOrderView)
        assertEquals(WebViewRequest(home).getOrderCalendarURL(id), shadowOf(store).lastLoadedUrl)
        // Follows the page's order commit link, so the server records a calendar order for this
        // growsnap.
        store.tap(links(store.url!!).first { "order/commit" in it }) // ordered; a fresh home shows it, its tap the calendar order history
        // Stored under the user's s3Dir with the thumbnail name growsnap() registered, using a
        // real PNG from assets so it decodes.
        File(ServerReplacement.bucket, "${app.user.s3Dir}/gs_thumb/Zoo.jpg").apply { parentFile!!.mkdirs() }.writeBytes(app.assets.open("onboarding_image1.png").readBytes())
        // A new home loads again and now sees the order, so its previous-calendar card shows the
        // ordered growsnap's image.
        val again = app.home()
        until { again.v<ImageView>(R.id.growsnapMainPrevCalendar).drawable is RoundedBitmapDrawable } // the card shows the ordered growsnap
        again.v<View>(R.id.growsnapMainPrevCalendar).performClick(); idle()
        // The card's tap starts MyPageV2Activity, built here from the recorded intent so its
        // WebView URL can be checked.
        val history = Robolectric.buildActivity(MyPageV2Activity::class.java, shadowOf(again).nextStartedActivity).setup().get()
        assertEquals(WebViewRequest(home).orderCalendarHistoryURL, shadowOf(history.v<WebView>(R.id.myPageWebView)).lastLoadedUrl)
    }
}
