package jp.co.welvelix.growsnap.share

import android.app.AlertDialog
import android.content.Intent
import android.webkit.WebView
import jp.co.welvelix.growsnap.MainActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.ServerReplacement
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.ApproveShareLambda
import jp.co.welvelix.growsnap.api.await
import jp.co.welvelix.growsnap.api.signIn
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.WebViewRequest
import jp.co.welvelix.growsnap.component.ShareInformationDialog
import jp.co.welvelix.growsnap.data.ActiveUserData
import jp.co.welvelix.growsnap.home.idle
import jp.co.welvelix.growsnap.home.until
import jp.co.welvelix.growsnap.mypage.MyPageV2Activity
import jp.co.welvelix.growsnap.order.next
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** Area I: sharing (I5, I6) between accounts on the server replacement, and the outcomes of an invite link. */
@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val app = RuntimeEnvironment.getApplication() as GrowsnapApplication
    private lateinit var inviter: ActiveUserData

    @Before
    fun signedIn() {
        signIn(app); inviter = app.user
    }

    /** An invite link's id for the signed-in account (make_share_temp, as my page's invite makes it). */
    private fun invite() = await { Api.makeAccountShareTemp() }!!.tempId!!

    /** MainActivity as the splash or a push opens it for the signed-in account. */
    private fun main(key: String, value: String) =
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra(key, value)).setup().get().also { idle() }

    /** MainActivity opened for a gsshare link's temp_id. */
    private fun accept(tempId: String) = main("temp_id", tempId)

    private fun shown(text: String) = until { ShadowDialog.getShownDialogs().any { it.isShowing && (it as? AlertDialog)?.let { d -> shadowOf(d).message } == text } }

    private fun clock(days: Int) = URL("http://127.0.0.1:${ServerReplacement.PORT}/clock?days=$days").readText()

    @Test
    fun aFriendInvitedByLinkAcceptsTheInvite() {
        val link = invite()
        signIn(app)
        val friend = accept(link) // I5: accepted by a second account
        until { friend.supportFragmentManager.findFragmentByTag("shareInformationDialog") is ShareInformationDialog }
    }

    @Test
    fun eachOutcomeOfAnInviteLinkHasItsMessage() {
        val link = invite()
        accept(link); shown(app.getString(R.string.share_dialog_self_url_msg))
        accept("none"); shown(app.getString(R.string.share_dialog_invalid_msg))
        val late = invite()
        signIn(app)
        accept(link); accept(link); shown(app.getString(R.string.share_dialog_has_been_shared_msg, inviter.name))
        clock(2)
        try { accept(late); shown(app.getString(R.string.share_dialog_expired_msg)) } finally { clock(0) }
        val full = app.user
        repeat(39) { signIn(app); val id = invite(); app.user = full; await { suspendCoroutine<Any?> { c -> Api.execute(ApproveShareLambda(c, id)) } } }
        signIn(app)
        val more = invite()
        app.user = full
        accept(more); shown(app.getString(R.string.share_dialog_over_limit_msg, 40))
        val fullsLink = invite()
        signIn(app)
        accept(fullsLink); shown(app.getString(R.string.share_dialog_other_over_limit_msg))
        app.user.cognitoUserId = "signed-out" // the server refuses the request
        accept(link); shown(app.getString(R.string.share_dialog_failed_msg))
    }

    @Test
    fun aSharePushOpensTheShareSettings() {
        val push = main("locationType", "5") // I6
        val page = Robolectric.buildActivity(MyPageV2Activity::class.java, next(push)).setup().get()
        assertEquals(WebViewRequest(app).shareSettingsURL, shadowOf(page.requireViewById<WebView>(R.id.myPageWebView)).lastLoadedUrl)
    }
}
