package jp.co.welvelix.growsnap.create

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import jp.co.welvelix.growsnap.GalleryActivity
import jp.co.welvelix.growsnap.GrowsnapCreatorActivity
import jp.co.welvelix.growsnap.GrowsnapEditorActivity
import jp.co.welvelix.growsnap.GrowsnapInputActivity
import jp.co.welvelix.growsnap.component.DateSelectorView
import jp.co.welvelix.growsnap.component.EllipsisEditTextView
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.ServerReplacement
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.ApiService
import jp.co.welvelix.growsnap.api.await
import jp.co.welvelix.growsnap.api.interface_.Growsnaps
import jp.co.welvelix.growsnap.api.model.GrowsnapCreatePrepareData
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.api.model.GrowsnapRegisterModel
import jp.co.welvelix.growsnap.api.signIn
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.parceler.Parcels
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Area C: from the gallery the home "+" opens, through the theme, the details and the creator, to a growsnap the
 * server replacement holds.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GrowsnapCreateTest {
    private val app = RuntimeEnvironment.getApplication() as GrowsnapApplication

    /** The device's photos, as the media store lists them. */
    class Photos : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("datetaken", "_data", "_id")).apply {
                files.forEachIndexed { i, f -> if (a == null || a[0] == "${i + 1}") addRow(arrayOf(f.lastModified(), f.path, i + 1L)) }
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, v: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    companion object {
        val files = ArrayList<File>()
    }

    @Before
    fun setUp() {
        signIn(app)
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        Robolectric.setupContentProvider(Photos::class.java, "media")
        files.clear()
        repeat(7) { i ->
            files += File(app.filesDir, "DCIM/Camera/p$i.jpg").apply {
                parentFile!!.mkdirs()
                outputStream().use { Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }
        }
    }

    fun until(what: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            Thread.sleep(50)
        }
        error("timed out")
    }

    private fun next(activity: Activity): Intent {
        var intent: Intent? = null
        until { intent = shadowOf(activity).nextStartedActivity; intent != null }
        return intent!!
    }

    private fun Activity.v(id: Int): View = findViewById(id)!!

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(intent: Intent) =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** The gallery as MainActivity.forwardGalleryActivity opens it. */
    private fun gallery(): GalleryActivity = open(Intent(app, GalleryActivity::class.java).putExtra("multiple", true)
        .putExtra("nextPageName", "ThemeSelectActivity").putExtra("growsnapCreatePrepareData", Parcels.wrap(GrowsnapCreatePrepareData())))

    /** Taps the photos at grid positions (position 0 is the date title). */
    private fun GalleryActivity.tap(vararg positions: Int) = positions.forEach { p ->
        until { imageFragment.gridView!!.findViewHolderForAdapterPosition(p) != null }
        (imageFragment.gridView!!.findViewHolderForAdapterPosition(p)!!.itemView as ViewGroup).getChildAt(0).performClick()
    }

    @Test
    fun pickPhotosChooseThemeEnterDetailsAndRegister() {
        val gallery = gallery()
        gallery.tap(1, 2)
        gallery.v(R.id.toolbarRightText).performClick()
        // C1: the suggested themes come back and the theme choice opens
        val theme = open<Activity>(next(gallery))
        // C2: the first theme's preview is made from the photos
        until { File(app.cacheDir, "gs_creator_theme").list()?.isNotEmpty() == true }
        theme.v(R.id.themeSelectNextButton).performClick()
        // C3: the details come prefilled (theme title, photo dates), so the growsnap can be made
        val input = open<Activity>(next(theme))
        input.v(R.id.growsnapInputCreateButton).performClick()
        // C4: the creator makes it; saving registers it and opens its detail
        val creator = open<Activity>(next(input))
        until { creator.v(R.id.growsnapCreatorResultBottomView).visibility == View.VISIBLE }
        creator.v(R.id.growsnapCreatorResultBottomNextSaveButton).performClick()
        val detail = next(creator)
        val id = detail.getIntExtra("growsnapListId", -1)
        assertEquals(2, serverGrowsnaps().first { it.account_growsnap_id == id }.photos!!.size)
        until { File(ServerReplacement.bucket, "${app.user.s3Dir}/photo").list()?.size ?: 0 >= 2 }
    }

    /** The creator as GrowsnapInputActivity opens it, for one photo of theme 1 (gsId: a growsnap already registered). */
    private fun creator(gsId: Int? = null): Activity {
        val model = GrowsnapModelPartial(account_growsnap_id = gsId, account_list_id = app.accountListId, design_categories_id = 1, title = "Park",
            event_date = "2024-05-01", end_date = "2024-05-01", account_tag_id = arrayListOf(), height = hashMapOf(), weight = hashMapOf(), weight_unit = hashMapOf())
        val creator = open<Activity>(Intent(app, GrowsnapCreatorActivity::class.java).putExtra("selectedThemeId", 1)
            .putStringArrayListExtra("imageIdList", arrayListOf("1")).putStringArrayListExtra("imagePathList", arrayListOf(files[0].path))
            .putExtra("growsnapModelPartial", Parcels.wrap(model)))
        until { creator.v(R.id.growsnapCreatorResultBottomView).visibility == View.VISIBLE }
        return creator
    }

    fun serverGrowsnaps() =
        ApiService.service(Growsnaps::class.java).getGrowsnapList(account_list_id = "${app.accountListId}", hash = app.hash).execute().body()!!

    /** A growsnap made and saved through the creator (its detail opens next). */
    fun registered(): Int {
        val creator = creator()
        creator.v(R.id.growsnapCreatorResultBottomNextSaveButton).performClick()
        return next(creator).getIntExtra("growsnapListId", -1)
    }

    @Test
    fun editTheDesignAndSave() {
        // C5: the editor loads the registered parts, and saving sends the design and opens the detail
        val editor = editor()
        editor.v(R.id.editorSave).performClick()
        val detail = next(editor)
        assertEquals("GrowsnapDetailFragment", detail.getStringExtra("mainPageKey"))
        assertEquals(1, serverGrowsnaps().first { it.account_growsnap_id == detail.getIntExtra("growsnapListId", -1) }.save_flg)
    }

    private fun editor(): GrowsnapEditorActivity {
        val creator = creator()
        creator.v(R.id.growsnapCreatorResultBottomEditButton).performClick()
        val editor = open<GrowsnapEditorActivity>(next(creator))
        until { editor.v(R.id.editorFooter).visibility == View.VISIBLE }
        return editor
    }

    @Test
    fun changeTheThemeFromTheEditor() {
        val editor = editor()
        editor.v(R.id.editorTheme).performClick()
        // C6: the suggested themes for the growsnap's photos; the chosen one is made again and edited
        val theme = open<Activity>(next(editor))
        until { File(app.cacheDir, "gs_creator_theme").list()?.isNotEmpty() == true }
        theme.v(R.id.themeSelectNextButton).performClick()
        val again = next(theme)
        assertTrue(again.getStringExtra("templateJson")!!.contains("parts"))
        val editor2 = open<GrowsnapEditorActivity>(again)
        until { editor2.v(R.id.editorFooter).visibility == View.VISIBLE }
    }

    @Test
    fun editTheDetailsFromTheEditor() {
        val editor = editor()
        editor.v(R.id.editorGrowsnapInput).performClick()
        // C7: the details dialog, completed with a new title, changes the growsnap being edited
        until { editor.supportFragmentManager.findFragmentByTag("testDialog")?.view != null }
        val dialog = editor.supportFragmentManager.findFragmentByTag("testDialog")!!.requireView()
        dialog.findViewById<EllipsisEditTextView>(R.id.growsnapInputTitle)!!.text = "Picnic"
        dialog.findViewById<View>(R.id.toolbarRightText)!!.performClick()
        until { editor.changed && editor.supportFragmentManager.findFragmentByTag("testDialog") == null }
    }

    @Test
    fun detailsNeedATitleAndKeepTheDatesInOrder() {
        val prepare = GrowsnapCreatePrepareData(arrayListOf(files[0].path), arrayListOf("1"), arrayListOf("2024-05-01"), themeId = 1, themeTitle = "Park")
        val input = open<Activity>(Intent(app, GrowsnapInputActivity::class.java).putExtra("growsnapCreatePrepareData", Parcels.wrap(prepare)))
        val from = input.v(R.id.growsnapInputDateSelectorFrom) as DateSelectorView
        val to = input.v(R.id.growsnapInputDateSelectorTo) as DateSelectorView
        until { input.v(R.id.growsnapInputCreateButton).isEnabled }
        (input.v(R.id.growsnapInputDateCheck) as CheckBox).isChecked = true
        // as the date picker sets them: the value, then the text
        to.setSelectedValueDateString("2024-05-01")
        to.findViewById<TextView>(R.id.dateSelectorViewDateFull)!!.text = "2024年05月01日"
        from.setSelectedValueDateString("2024-05-10")
        from.findViewById<TextView>(R.id.dateSelectorViewDateFull)!!.text = "2024年05月10日"
        assertEquals("2024-05-01" to "2024-05-10", from.selectedValueDateString to to.selectedValueDateString)
        (input.v(R.id.growsnapInputTitle) as EllipsisEditTextView).text = ""
        assertFalse(input.v(R.id.growsnapInputCreateButton).isEnabled)
    }

    @Test
    fun abandonTheGrowsnapBeingCreated() {
        val id = await { suspendCoroutine<Int?> { c -> Api.registerGrowsnap(GrowsnapRegisterModel().apply { account_list_id = app.accountListId; save_flg = 0 }) { _, gid, _, _ -> c.resume(gid) } } }!!
        val creator = creator(id)
        // C13: back in the creator deletes the growsnap being made
        creator.onBackPressed()
        until { serverGrowsnaps().none { it.account_growsnap_id == id } }
    }

    @Test
    fun aSeventhPhotoCannotBeChecked() {
        val gallery = gallery()
        gallery.tap(1, 2, 3, 4, 5, 6, 7)
        assertEquals(6, GalleryActivity.SelectImageController.count())
    }
}
