/*
 * Robolectric tests that drive the app's sharing screens and Api calls against ServerReplacement,
 * the local server the app talks to here. Every test starts with a fresh sign-in, recorded as
 * inviter. Helpers make a second account by signing in again, approving the inviter's link as that
 * account and then putting inviter back into app.user. That field is shared state: it decides
 * whose data the screens and Api calls use. Screens that another screen starts are built by hand
 * from next(...), and every wait polls through until, since views, dialogs, toasts and Room rows
 * change only after background work.
 */
package jp.co.welvelix.growsnap.share

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.AsyncTask
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import jp.co.welvelix.growsnap.GrowsnapDetailFragment
import jp.co.welvelix.growsnap.MainActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.ServerReplacement
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.ApproveShareLambda
import jp.co.welvelix.growsnap.api.model.GrowsnapRegisterModel
import jp.co.welvelix.growsnap.api.await
import jp.co.welvelix.growsnap.api.signIn
import jp.co.welvelix.growsnap.SharedGrowsnapDetailFragment
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.ListenerAsyncDrawable
import jp.co.welvelix.growsnap.common.WebViewRequest
import jp.co.welvelix.growsnap.common.existsLocalFile
import jp.co.welvelix.growsnap.component.ShareInformationDialog
import jp.co.welvelix.growsnap.data.ActiveUserData
import jp.co.welvelix.growsnap.friendshare.FriendShareActivity
import jp.co.welvelix.growsnap.home.growsnap
import jp.co.welvelix.growsnap.home.home
import jp.co.welvelix.growsnap.home.idle
import jp.co.welvelix.growsnap.home.today
import jp.co.welvelix.growsnap.home.until
import jp.co.welvelix.growsnap.mypage.MyPageV2Activity
import jp.co.welvelix.growsnap.order.links
import jp.co.welvelix.growsnap.order.next
import jp.co.welvelix.growsnap.order.tap
import jp.co.welvelix.growsnap.webshare.WebShareActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.LocalDate
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** Sharing between accounts on the server replacement, the outcomes of an invite link, an expired web share. */
@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val app = RuntimeEnvironment.getApplication() as GrowsnapApplication
    /**
     * The account signed in before each test. friend() and the invite tests put it back into
     * app.user after signing in others, and the "has been shared" message is expected to carry its
     * name.
     */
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

    private fun shown(text: String): AlertDialog {
        // The dialog list is re-queried on every poll because the dialog appears only after a
        // server reply. lastOrNull takes the newest showing match, so when the same message was
        // shown for an earlier accept, the latest one is returned. Dialogs that are not
        // AlertDialogs give a null message and never match.
        val dialog = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && (it as? AlertDialog)?.let { d -> shadowOf(d).message } == text } as AlertDialog? }
        until { dialog() != null }
        return dialog()!!
    }

    /**
     * Moves ServerReplacement's clock by the given number of days through its HTTP endpoint;
     * readText only sends the request, and the body is dropped. Callers reset it with clock(0) in
     * finally, so the offset cannot leak into later tests.
     */
    private fun clock(days: Int) = URL("http://127.0.0.1:${ServerReplacement.PORT}/clock?days=$days").readText()

    /** A second account that accepted the signed-in one's invite link; the first stays signed in. */
    private fun friend(): ActiveUserData {
        // The link is made first, while inviter is still app.user, so it is the inviter's invite.
        val link = invite()
        signIn(app)
        // ApproveShareLambda reports through the continuation c, and await returns once it
        // resumes, so the share exists on the server before the friend is returned. The result is
        // not checked.
        await { suspendCoroutine<Any?> { c -> Api.execute(ApproveShareLambda(c, link)) } }
        // The new account is returned while app.user goes back to inviter, so callers act as the
        // inviter unless they switch.
        return app.user.also { app.user = inviter }
    }

    /** A growsnap of the signed-in account, its thumbnail in the account's bucket folder as the app uploads it. */
    private fun growsnap(title: String = "Zoo", date: String = today) =
        app.growsnap(title, date).also { File(ServerReplacement.bucket, "${app.user.s3Dir}/gs_thumb/$title.jpg").apply { parentFile!!.mkdirs() }.writeText("jpg") }

    /** The home screen's first growsnap tapped, once the list has fetched its thumbnail (unless it has none): its detail's view. */
    private fun MainActivity.detail(fetched: Boolean = true): View {
        val list = findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1)
        // Waits for the first row and, by default, for its thumbnail in local storage. fetched =
        // false skips the thumbnail wait for a growsnap that has no thumbnail file and would never
        // meet it.
        until { list.findViewHolderForAdapterPosition(0) != null && (!fetched || existsLocalFile("gs_thumb", "Zoo.jpg")) }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.growsnapListItemImageView).performClick()
        // The detail is either the owner's fragment or the shared one, depending on whose growsnap
        // was tapped. Only a fragment whose view exists counts, and the lambda is re-run so until
        // sees the view once it is created.
        val shown = { supportFragmentManager.fragments.firstOrNull { (it is GrowsnapDetailFragment || it is SharedGrowsnapDetailFragment) && it.view != null }?.view }
        until { shown() != null }
        return shown()!!
    }

    /** The detail's web-share button: the web share screen MainActivity opens. */
    private fun webShare(host: MainActivity): WebShareActivity {
        host.detail().findViewById<View>(R.id.growsnapDetailShareWebButton).performClick()
        // Robolectric records started activities instead of launching them, so the web share
        // screen is built from next(host), then idle() runs its pending work.
        return Robolectric.buildActivity(WebShareActivity::class.java, next(host)).setup().get().also { idle() }
    }

    /** An app that takes shared text, for the choosers. */
    private fun sender(pkg: String) = shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "Send" } })

    @Test
    fun shareAGrowsnapWithChosenFriends() {
        // The friend is made first; friend() restores the inviter, so the growsnap below belongs
        // to the inviter.
        val friend = friend()
        val id = growsnap()
        val host = app.home()
        host.detail().findViewById<View>(R.id.growsnapDetailShareFriendButton).performClick()
        val screen = Robolectric.buildActivity(FriendShareActivity::class.java, next(host)).setup().get()
        val next = screen.requireViewById<View>(R.id.friendShareToolbar).findViewById<TextView>(R.id.toolbarRightText)
        assertFalse(next.isEnabled)
        // Selecting all friends picks the single friend this test made, which enables next.
        screen.requireViewById<CheckBox>(R.id.friendShareSettingCheckAllFriend).performClick()
        // The first click leads to the confirm screen, which idle() lets appear.
        next.performClick(); idle()
        next.performClick() // the confirm screen's "complete"
        shown(app.getString(R.string.friend_share_dialog_save_complete))
        // single() also asserts that exactly one account was given the growsnap.
        val shared = await { Api.getGrowsnapShareAccountList(id) }!!.growsnapShareAccountList!!.single()
        assertEquals(friend.accountListId to 1, shared.connectAccountListId to shared.shareFlg)
    }

    @Test
    fun aFriendSeesTheSharedGrowsnapAndReacts() {
        val friend = friend()
        val id = growsnap()
        // Shared through the Api rather than the screens, which shareAGrowsnapWithChosenFriends
        // covers.
        await { Api.saveGrowsnapShareAccountList(id, arrayListOf(friend.accountListId)) }
        // From here the app acts as the friend, so home lists the growsnap shared with them.
        app.user = friend
        val view = app.home().detail() // the friend's home list, the shared growsnap's detail
        // The reaction button gets its listener only once the detail has loaded, so an earlier
        // click would do nothing.
        until { view.findViewWithTag<View>("sharedGrowsnapDetailReaction1").hasOnClickListeners() }
        view.findViewWithTag<View>("sharedGrowsnapDetailReaction1").performClick()
        // The reaction is checked in the local Room table, where it must be stored for the
        // friend's account as type 1 with reactionStatus true.
        until { app.appComponent().growsnapReactionDao().select(id, friend.accountListId).any { it.reactionType == 1 && it.reactionStatus } }
    }

    @Test
    fun aGrowsnapWithoutAThumbnailCanNeitherBeSharedNorSaved() {
        await { // registered with an empty thumbnail name, as setSenderModel sends a missing one
            suspendCoroutine<Int?> { c -> Api.registerGrowsnap(GrowsnapRegisterModel().apply { account_list_id = app.accountListId; hash = app.hash
                // The callback's second argument is the new growsnap's id, handed back through the
                // continuation.
                title = "Zoo"; event_date = today; end_date = today; save_flg = 1; photos = arrayListOf("Zoo.jpg"); gs_thumbnail = "" }) { _, id, _, _ -> c.resume(id) } }
        }
        // Storage permission is granted first, so saving is not held up by a permission request.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val view = app.home().detail(fetched = false)
        // Each choice reopens the share selector and clicks one of its items in the newest dialog.
        val choose = { item: Int -> view.findViewById<View>(R.id.growsnapDetailShareButton).performClick(); (ShadowDialog.getLatestDialog() as Dialog).findViewById<View>(item).performClick() }
        choose(R.id.shareSelectorDialogLineText)
        until { ShadowToast.getTextOfLatestToast() == app.getString(R.string.share_selector_dialog_not_installed_app) }
        choose(R.id.shareSelectorDialogSaveImageText)
        until { ShadowToast.getTextOfLatestToast() == app.getString(R.string.share_selector_dialog_saved_image_error) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // where an undecodable file gives no bitmap, as on a device
    fun aThumbnailThatDoesNotDecodeLeavesTheDetailsBlurQuiet() {
        growsnap() // its thumbnail is not a picture
        val before = Thread.getDefaultUncaughtExceptionHandler()
        val thrown = mutableListOf<Throwable>()
        // Uncaught exceptions from any thread, such as the blur task's worker, are collected and
        // still passed on to the handler that was set before.
        Thread.setDefaultUncaughtExceptionHandler { t, e -> thrown += e; before?.uncaughtException(t, e) }
        // The earlier handler is restored in finally, so later tests keep it even when an
        // assertion fails.
        try {
            val background = app.home().detail().findViewById<ImageView>(R.id.growsnapDetailBackground)
            // !! fails the test if the background has no blur task attached.
            val blur = ListenerAsyncDrawable.getWorkerTask(background)!!
            // Stops at the first exception or when the task finishes, whichever comes first.
            until { thrown.isNotEmpty() || blur.status == AsyncTask.Status.FINISHED }
            assertEquals(listOf<Throwable>(), thrown)
        } finally { Thread.setDefaultUncaughtExceptionHandler(before) }
    }

    @Test
    fun aSharedGrowsnapReachedThroughThePickupShowsItsOwnReactions() {
        val friend = friend()
        val first = growsnap()
        // today is an ISO date string, as LocalDate.parse requires; the second growsnap is dated
        // the day before it.
        val other = growsnap("Park", LocalDate.parse(today).minusDays(1).toString())
        await { Api.saveGrowsnapShareAccountList(first, arrayListOf(friend.accountListId)) }
        await { Api.saveGrowsnapShareAccountList(other, arrayListOf(friend.accountListId)) }
        app.user = friend
        // As the friend, a type 1 reaction on the first growsnap only.
        await { Api.changeGrowsnapShareReactionState(first, 1, true) } // the friend reacted to the first only
        val host = app.home()
        val view = host.detail()
        val reaction = view.findViewWithTag<ImageView>("sharedGrowsnapDetailReaction1")
        // The coloured icon shows the friend's reaction to the first growsnap.
        until { shadowOf(reaction.drawable).createdFromResId == R.drawable.ic_reaction_ukeru_color }
        view.findViewById<View>(R.id.sharedGrowsnapDetailThumbnail).performClick(); idle()
        val pickup = host.supportFragmentManager.findFragmentByTag("GrowsnapPickup")!!.requireView()
        pickup.findViewById<ViewPager>(R.id.pickupViewPager).currentItem = 1 // the other, a day older
        pickup.findViewById<View>(R.id.pickupViewGrowsnap).performClick()
        // The same reaction view must switch to the plain icon, meaning the detail now shows the
        // other growsnap's reactions, of which there are none.
        until { shadowOf(reaction.drawable).createdFromResId == R.drawable.ic_reaction_ukeru }
    }

    @Test
    fun shareAGrowsnapOnTheWebByLink() {
        growsnap()
        // A text-sending app is registered so the share button's chooser has a target.
        sender("jp.naver.line.android")
        val screen = webShare(app.home()) // created, copied, sent, deleted
        screen.requireViewById<View>(R.id.webShareCreateButton).performClick()
        val label = screen.requireViewById<TextView>(R.id.webShareURLLabel)
        // The link arrives from the server asynchronously; the label holds other text until then.
        until { label.text.startsWith("http") }
        val url = label.text.toString()
        screen.requireViewById<View>(R.id.webShareURLCopyButton).performClick()
        assertEquals(url, app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
        screen.requireViewById<View>(R.id.webShareURLShareButton).performClick()
        // The share button starts a chooser; its wrapped EXTRA_INTENT must carry the link as
        // EXTRA_TEXT.
        assertEquals(url, next(screen).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        screen.requireViewById<View>(R.id.webShareDeleteButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The delete is confirmed, then the completion dialog is dismissed and idle() runs what
        // follows.
        shown(app.getString(R.string.webshare_delete_complete_text)).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(View.VISIBLE, screen.requireViewById<View>(R.id.webShareCreateLayout).visibility)
    }

    @Test
    fun anExpiredWebShareIsOfferedAgain() {
        val id = growsnap()
        // A web share is registered through the Api, so the screen finds an existing link.
        await { suspendCoroutine<Any?> { c -> Api.registerWebShare(id) { c.resume(it) } } }
        // Moving the server clock 31 days on makes that link lapse.
        clock(31)
        try {
            val screen = webShare(app.home()) // the link has lapsed: the screen offers to make one
            assertEquals(View.VISIBLE, screen.requireViewById<View>(R.id.webShareCreateLayout).visibility)
        } finally { clock(0) }
    }

    @Test
    fun inviteAFriendFromMyPage() {
        // Made before my page loads, so the page's invite link refers to this valid temp id.
        val temp = invite()
        val home = app.home()
        home.requireViewById<View>(R.id.toolbarBackImage).performClick()
        val page = Robolectric.buildActivity(MyPageV2Activity::class.java, next(home)).setup().get()
        val web = page.requireViewById<WebView>(R.id.myPageWebView)
        // single() also requires that the loaded page has exactly one gssharewindow link.
        val link = links(shadowOf(web).lastLoadedUrl).single { it.startsWith("growsnap://gssharewindow") } // the invite still valid
        web.tap(link)
        until { ShadowToast.getTextOfLatestToast() == app.getString(R.string.mypage_make_share_temp_ng_msg) } // no app to send it with
        // Registering a second sending app gives the next tap a target.
        sender("com.google.android.gm")
        web.tap(link)
        val sent = next(page).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The sent text must contain the invite URL formatted with the temp id made above; sent
        // doubles as the failure message.
        assertTrue(sent, sent.contains(app.getString(R.string.makeShareTempUrl, temp)))
    }

    @Test
    fun aFriendInvitedByLinkAcceptsTheInvite() {
        val link = invite()
        // A new account takes over app.user, so the inviter's link is accepted by someone else.
        signIn(app)
        val friend = accept(link) // accepted by a second account
        // Success shows as the share information dialog fragment rather than an alert.
        until { friend.supportFragmentManager.findFragmentByTag("shareInformationDialog") is ShareInformationDialog }
    }

    @Test
    fun eachOutcomeOfAnInviteLinkHasItsMessage() {
        val link = invite()
        accept(link); shown(app.getString(R.string.share_dialog_self_url_msg))
        accept("none"); shown(app.getString(R.string.share_dialog_invalid_msg))
        // A second link from the inviter, left unused until it expires.
        val late = invite()
        signIn(app)
        // The second account accepts twice: the first succeeds, and the second finds the share
        // already exists and names the inviter.
        accept(link); accept(link); shown(app.getString(R.string.share_dialog_has_been_shared_msg, inviter.name))
        // Two days on, the unused link has expired; the clock goes back to 0 in finally.
        clock(2)
        try { accept(late); shown(app.getString(R.string.share_dialog_expired_msg)) } finally { clock(0) }
        // full is the second account, which already shares with the inviter, so it holds 1 share.
        val full = app.user
        // Each round a new account makes a link and full approves it, giving 1 + 39 = 40 shares,
        // the number the over-limit message is formatted with.
        repeat(39) { signIn(app); val id = invite(); app.user = full; await { suspendCoroutine<Any?> { c -> Api.execute(ApproveShareLambda(c, id)) } } }
        signIn(app)
        // A further account's link, made as that account before full is put back.
        val more = invite()
        app.user = full
        accept(more); shown(app.getString(R.string.share_dialog_over_limit_msg, 40))
        // full's own link, made while full is app.user.
        val fullsLink = invite()
        signIn(app)
        // A new account accepting full's link is refused because full is at its limit.
        accept(fullsLink); shown(app.getString(R.string.share_dialog_other_over_limit_msg))
        app.user.cognitoUserId = "signed-out" // the server refuses the request
        accept(link); shown(app.getString(R.string.share_dialog_failed_msg))
    }

    @Test
    fun aSharePushOpensTheShareSettings() {
        // MainActivity, opened with this push extra, starts my page, which is built here from
        // next(push).
        val push = main("locationType", "5")
        val page = Robolectric.buildActivity(MyPageV2Activity::class.java, next(push)).setup().get()
        assertEquals(WebViewRequest(app).shareSettingsURL, shadowOf(page.requireViewById<WebView>(R.id.myPageWebView)).lastLoadedUrl)
    }
}
