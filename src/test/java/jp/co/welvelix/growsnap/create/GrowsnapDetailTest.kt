/*
 * Covers a registered growsnap's detail screen as reached from home: its data and reactions, the
 * edit dialog, confirmed deletion, favourite photos, sharing and saving the image. Each test
 * instance builds a GrowsnapCreateTest, runs its setUp by hand, registers one growsnap through the
 * full create flow and then opens home, in that order, because the field initializers run top to
 * bottom. Waiting and server reads go through that instance's until and serverGrowsnaps helpers.
 * Home is opened after the registration, so its list already includes the new growsnap.
 */
package jp.co.welvelix.growsnap.create

import android.app.AlertDialog
import android.app.Dialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.co.welvelix.growsnap.GrowsnapDetailFragment
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.await
import jp.co.welvelix.growsnap.api.model.GrowsnapRegisterModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.home.home
import jp.co.welvelix.growsnap.home.titles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** A registered growsnap's detail, its edit dialog, deletion, favourite photos, the image saved, reactions. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GrowsnapDetailTest {
    private val c = GrowsnapCreateTest().apply { setUp() }
    /**
     * Registering runs the whole create flow and yields the server id all checks are keyed on.
     */
    private val id = c.registered()
    private val host = (RuntimeEnvironment.getApplication() as GrowsnapApplication).home()

    /** The detail MainActivity shows when the growsnap's picture on the home list is tapped. */
    private fun detail(): View {
        // The list row at position 0 is tapped after it has been bound.
        val list = host.findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1)
        c.until { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.tap(R.id.growsnapListItemImageView)
        // The detail fragment is ready once it has a view.
        c.until { host.supportFragmentManager.fragments.any { it is GrowsnapDetailFragment && it.view != null } }
        return host.supportFragmentManager.fragments.first { it is GrowsnapDetailFragment }.requireView()
    }

    private fun View.tap(id: Int) = findViewById<View>(id)!!.performClick()
    /**
     * Null once the server no longer lists the growsnap.
     */
    private fun server() = c.serverGrowsnaps().firstOrNull { it.account_growsnap_id == id }
    /**
     * The most recently added dialog fragment.
     */
    private fun dialogView() = (host.supportFragmentManager.fragments.last { it is DialogFragment }).requireView()
    /**
     * The platform dialog shown most recently, such as an alert or the share selector.
     */
    private fun latest() = ShadowDialog.getLatestDialog() as Dialog

    @Test
    fun viewTheDetailAndSeeWhoReacted() {
        // Registers a web share through the callback API, bridged to a coroutine, and takes its
        // URL; a null URL fails the test.
        val share = await { suspendCoroutine<String?> { k -> Api.registerWebShare(id) { k.resume(it?.url) } } }!!
        // Opening the share page with reaction=2 records a visitor's reaction on the server
        // replacement.
        URL("$share?reaction=2").readText()
        val view = detail() // the growsnap; its reactions, here a web share visitor's
        assertEquals(server()!!.title, view.findViewById<TextView>(R.id.growsnapDetailTitle)!!.text.toString())
        // The reaction counter for that reaction shows 1 once the detail has loaded the reactions.
        c.until { view.findViewWithTag<TextView>("growsnapDetailReactionCount1")!!.text.toString() == "1" }
    }

    @Test
    fun editTheMessageInTheDetailDialog() {
        // The toolbar's right-end image opens the edit dialog, tagged growsnapDetailEdit.
        detail().findViewById<View>(R.id.growsnapDetailToolBar)!!.tap(R.id.toolbarRightEndImage)
        c.until { host.supportFragmentManager.findFragmentByTag("growsnapDetailEdit")?.view != null }
        dialogView().tap(R.id.growsnapDetailEditMessageArea) // a field edited, saved through its endpoint
        // The message editor opens as a platform dialog, and its text is confirmed with its
        // toolbar's right text.
        latest().findViewById<EditText>(R.id.growsnapOptionMessageEdit)!!.setText("First zoo")
        latest().findViewById<View>(R.id.toolbarRightText)!!.performClick()
        // Saving the edit dialog sends the new message.
        dialogView().tap(R.id.growsnapDetailEditSave)
        c.until { server()!!.message == "First zoo" && host.supportFragmentManager.findFragmentByTag("growsnapDetailEdit") == null }  // closed with the detail reloaded
    }

    @Test
    fun deleteOnlyAfterConfirming() {
        val view = detail()
        // The first deletion is cancelled with the negative button.
        view.tap(R.id.growsnapDetailDeleteButton)
        (latest() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // An always-true condition makes one looper pass, so any work the cancel queued runs
        // before the server is checked.
        c.until { true }
        assertTrue(server() != null)
        view.tap(R.id.growsnapDetailDeleteButton) // deleted once confirmed
        (latest() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The server no longer has the growsnap and the detail fragment is no longer visible.
        c.until { server() == null && host.supportFragmentManager.fragments.none { it is GrowsnapDetailFragment && it.isVisible } }
    }

    @Test
    fun markAPhotoAsFavourite() {
        // Tapping the first photo opens the photo picker dialog.
        detail().tap(R.id.growsnapDetailPhoto1) // a photo in the picker, marked as a favourite
        c.until { host.supportFragmentManager.fragments.any { it is DialogFragment && it.view != null } }
        dialogView().tap(R.id.photoPickupFavoriteView)
        // The first photo is flagged as a favourite on the server.
        c.until { server()!!.photos!![0].photo_favorite_flg == 1 }
    }

    @Test
    fun shareTheImageWithAnInstalledApp() {
        val view = detail()
        // Opens the share selector and taps its app row.
        val share = { view.tap(R.id.growsnapDetailShareButton); latest().findViewById<View>(R.id.shareSelectorDialogLineText)!!.performClick() }
        share() // no sending app: the code's own message
        c.until { ShadowToast.getTextOfLatestToast() == host.getString(R.string.share_selector_dialog_not_installed_app) }
        val line = ComponentName("jp.naver.line.android", "jp.naver.line.android.Send")
        shadowOf(host.packageManager).run { addActivityIfNotPresent(line); addIntentFilterForActivity(line, IntentFilter(Intent.ACTION_SEND).apply { addDataType("image/*") }) }
        share() // the chooser hands the app the share copy
        // The chooser intent carries the target intent in EXTRA_INTENT.
        val chosen = c.next(host).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(line, chosen.component)
        // The stream is the file provider URI of the share copy image.jpg under sns.
        assertEquals("content://jp.co.welvelix.growsnap.fileprovider/sns/image.jpg", chosen.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
    }

    @Test
    fun saveTheImageToThePictures() {
        detail().tap(R.id.growsnapDetailShareButton) // the share selector's "save" copies the image to Pictures
        latest().findViewById<View>(R.id.shareSelectorDialogSaveImageText)!!.performClick()
        // The copy is expected under Pictures/growsnap/Growsnap in external storage.
        val dir = File(Environment.getExternalStorageDirectory(), "${Environment.DIRECTORY_PICTURES}/growsnap/Growsnap")
        // Both the file and the saved toast must appear.
        c.until { dir.list()?.isNotEmpty() == true && ShadowToast.getTextOfLatestToast() == host.getString(R.string.share_selector_dialog_saved_image) }
    }

    @Test
    fun saveTheDetailsOfAGrowsnapTheServerHoldsWithoutAnEndDate() {
        // The registered growsnap supplies the date, thumbnail, photos and design category for a
        // second one.
        val made = server()!!
        val app = host.application as GrowsnapApplication
        await { suspendCoroutine<Int?> { k -> // one the server sends without end_date, as made elsewhere than by this app
            Api.registerGrowsnap(GrowsnapRegisterModel().apply { account_list_id = app.accountListId; hash = app.hash; title = "Sports day"; event_date = made.event_date
                gs_thumbnail = made.gs_thumbnail; photos = ArrayList(made.photos!!.map { it.photo_file!! }); design_categories_id = made.design_categories_id; save_flg = 1 }) { _, gid, _, _ -> k.resume(gid) } } }
        // The swipe layout's refresh listener is the path a pull gesture takes.
        val swipe = host.findViewById<SwipeRefreshLayout>(R.id.growsnapMainSwipeRefreshLayout)!! // pulled to refresh, it comes first
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // After the refresh, the growsnap registered without an end date heads the home list.
        c.until { host.titles().firstOrNull() == "Sports day" }
        detail().findViewById<View>(R.id.growsnapDetailToolBar)!!.tap(R.id.toolbarRightEndImage)
        c.until { host.supportFragmentManager.findFragmentByTag("growsnapDetailEdit")?.view != null }
        // Saving its details must close the dialog rather than fail on the missing end date.
        dialogView().tap(R.id.growsnapDetailEditSave)
        c.until { host.supportFragmentManager.findFragmentByTag("growsnapDetailEdit") == null }
    }
}
