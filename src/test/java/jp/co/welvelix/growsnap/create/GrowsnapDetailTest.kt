package jp.co.welvelix.growsnap.create

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import jp.co.welvelix.growsnap.GrowsnapDetailFragment
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Area C: a registered growsnap's detail, its edit dialog, deletion, favourite photos, saving the image, reactions.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GrowsnapDetailTest {
    private val c = GrowsnapCreateTest().apply { setUp() }
    private val id = c.registered()
    private lateinit var host: AppCompatActivity

    private fun detail(): View {
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, GrowsnapDetailFragment.newInstance(id)).commitNow()
        c.until { true }
        return host.supportFragmentManager.fragments[0].requireView()
    }

    private fun View.tap(id: Int) = findViewById<View>(id)!!.performClick()
    private fun server() = c.serverGrowsnaps().firstOrNull { it.account_growsnap_id == id }
    private fun dialogView(tag: String) = (host.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()

    @Test
    fun viewTheDetailAndSeeWhoReacted() {
        val share = await { suspendCoroutine<String?> { k -> Api.registerWebShare(id) { k.resume(it?.url) } } }!!
        URL("$share?reaction=2").readText()
        // C8: the detail shows the growsnap; C14: the reactions, here one from a web share visitor
        val view = detail()
        assertEquals("Park", view.findViewById<TextView>(R.id.growsnapDetailTitle)!!.text.toString())
        c.until { view.findViewWithTag<TextView>("growsnapDetailReactionCount1")!!.text.toString() == "1" }
    }

    @Test
    fun editTheMessageInTheDetailDialog() {
        val view = detail()
        view.findViewById<View>(R.id.growsnapDetailToolBar)!!.tap(R.id.toolbarRightEndImage)
        c.until { host.supportFragmentManager.findFragmentByTag("growsnapDetailEdit")?.view != null }
        // C9: a field changed in its dialog, then the edit dialog's save sends it through the field endpoints
        dialogView("growsnapDetailEdit").tap(R.id.growsnapDetailEditMessageArea)
        val message = ShadowDialog.getLatestDialog() as Dialog
        message.findViewById<EditText>(R.id.growsnapOptionMessageEdit)!!.setText("First zoo")
        message.findViewById<View>(R.id.toolbarRightText)!!.performClick()
        dialogView("growsnapDetailEdit").tap(R.id.growsnapDetailEditSave)
        c.until { server()!!.message == "First zoo" }
    }

    @Test
    fun deleteOnlyAfterConfirming() {
        val view = detail()
        view.tap(R.id.growsnapDetailDeleteButton)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        c.until { true }
        assertTrue(server() != null)
        // C10: deleted once confirmed
        view.tap(R.id.growsnapDetailDeleteButton)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        c.until { server() == null }
    }

    @Test
    fun markAPhotoAsFavourite() {
        val view = detail()
        // C11: a photo of the detail, opened in the picker, marked as a favourite
        view.tap(R.id.growsnapDetailPhoto1)
        c.until { host.supportFragmentManager.fragments.any { it is DialogFragment && it.view != null } }
        (host.supportFragmentManager.fragments.first { it is DialogFragment }.requireView()).tap(R.id.photoPickupFavoriteView)
        c.until { server()!!.photos!![0].photo_favorite_flg == 1 }
    }

    @Test
    fun saveTheImageToThePictures() {
        val view = detail()
        view.tap(R.id.growsnapDetailShareButton)
        // C12: the share selector's "save" copies the growsnap image into Pictures/growsnap/Growsnap
        (ShadowDialog.getLatestDialog() as Dialog).findViewById<View>(R.id.shareSelectorDialogSaveImageText)!!.performClick()
        val dir = File(Environment.getExternalStorageDirectory(), "${Environment.DIRECTORY_PICTURES}/growsnap/Growsnap")
        c.until { dir.list()?.isNotEmpty() == true }
    }
}
