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
import jp.co.welvelix.growsnap.component.DateSelectorView
import jp.co.welvelix.growsnap.component.EllipsisEditTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** Area C: photos, theme, details and creator to a growsnap the server replacement holds; the editor; the rules. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GrowsnapCreateTest {
    private val app = RuntimeEnvironment.getApplication() as GrowsnapApplication

    /** The device's photos, as the media store lists them. */
    class Photos : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(arrayOf("datetaken", "_data", "_id"))
            .apply { files.forEachIndexed { i, f -> if (a == null || a[0] == "${i + 1}") addRow(arrayOf(f.lastModified(), f.path, i + 1L)) } }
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
        repeat(300) { shadowOf(Looper.getMainLooper()).idle(); if (what()) return; Thread.sleep(50) }
        error("timed out")
    }

    fun next(activity: Activity): Intent {
        var intent: Intent? = null
        until { intent = shadowOf(activity).nextStartedActivity; intent != null }
        return intent!!
    }

    fun Activity.v(id: Int): View = findViewById(id)!!

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent) = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    fun serverGrowsnaps() = ApiService.service(Growsnaps::class.java).getGrowsnapList(account_list_id = "${app.accountListId}", hash = app.hash).execute().body()!!

    private val themeMade = { File(app.cacheDir, "gs_creator_theme").list()?.isNotEmpty() == true }

    /** The gallery as MainActivity.forwardGalleryActivity opens it; taps the photos at grid positions (0: the date). */
    private fun gallery(vararg positions: Int): GalleryActivity = open<GalleryActivity>(Intent(app, GalleryActivity::class.java).putExtra("multiple", true)
        .putExtra("nextPageName", "ThemeSelectActivity").putExtra("growsnapCreatePrepareData", Parcels.wrap(GrowsnapCreatePrepareData()))).apply {
        positions.forEach { p ->
            until { imageFragment.gridView!!.findViewHolderForAdapterPosition(p) != null }
            (imageFragment.gridView!!.findViewHolderForAdapterPosition(p)!!.itemView as ViewGroup).getChildAt(0).performClick()
        }
    }

    /** The creator as GrowsnapInputActivity opens it, for a photo and theme 1 (gsId: a growsnap registered before). */
    private fun creator(gsId: Int? = null): Activity {
        val model = GrowsnapModelPartial(account_growsnap_id = gsId, account_list_id = app.accountListId, design_categories_id = 1, title = "Park",
            event_date = "2024-05-01", end_date = "2024-05-01", account_tag_id = arrayListOf(), height = hashMapOf(), weight = hashMapOf(), weight_unit = hashMapOf())
        return open<Activity>(Intent(app, GrowsnapCreatorActivity::class.java).putExtra("selectedThemeId", 1).putExtra("growsnapModelPartial", Parcels.wrap(model))
            .putStringArrayListExtra("imageIdList", arrayListOf("1")).putStringArrayListExtra("imagePathList", arrayListOf(files[0].path)))
            .apply { until { v(R.id.growsnapCreatorResultBottomView).visibility == View.VISIBLE } }
    }

    /** A growsnap made and saved through the creator, whose detail opens next. */
    fun registered() = creator().run { v(R.id.growsnapCreatorResultBottomNextSaveButton).performClick(); next(this).getIntExtra("growsnapListId", -1) }

    private fun editor() = creator().run { v(R.id.growsnapCreatorResultBottomEditButton).performClick(); open<GrowsnapEditorActivity>(next(this)) }
        .apply { until { v(R.id.editorFooter).visibility == View.VISIBLE } }

    @Test
    fun pickPhotosChooseThemeEnterDetailsAndRegister() {
        val gallery = gallery(1, 2)
        gallery.v(R.id.toolbarRightText).performClick()
        val theme = open<Activity>(next(gallery)) // C1: suggested themes for the photos
        until(themeMade) // C2: the theme's preview from the photos
        theme.v(R.id.themeSelectNextButton).performClick()
        val input = open<Activity>(next(theme)) // C3: details prefilled from the theme and the photos' dates
        input.v(R.id.growsnapInputCreateButton).performClick()
        val creator = open<Activity>(next(input)) // C4: made, then registered by the save
        until { creator.v(R.id.growsnapCreatorResultBottomView).visibility == View.VISIBLE }
        creator.v(R.id.growsnapCreatorResultBottomNextSaveButton).performClick()
        val id = next(creator).getIntExtra("growsnapListId", -1)
        assertEquals(2, serverGrowsnaps().first { it.account_growsnap_id == id }.photos!!.size)
        until { File(ServerReplacement.bucket, "${app.user.s3Dir}/photo").list()?.size ?: 0 >= 2 }
    }

    @Test
    fun editTheDesignAndSave() {
        val editor = editor() // C5: the registered parts in the editor; saved, the detail opens
        editor.v(R.id.editorSave).performClick()
        val detail = next(editor)
        assertEquals(1, serverGrowsnaps().first { it.account_growsnap_id == detail.getIntExtra("growsnapListId", -1) }.save_flg)
    }

    @Test
    fun changeTheThemeFromTheEditor() {
        val editor = editor()
        editor.v(R.id.editorTheme).performClick()
        val theme = open<Activity>(next(editor)) // C6: themes for the growsnap's photos; the chosen one made again
        until(themeMade)
        theme.v(R.id.themeSelectNextButton).performClick()
        open<GrowsnapEditorActivity>(next(theme)).apply { until { v(R.id.editorFooter).visibility == View.VISIBLE } }
    }

    @Test
    fun editTheDetailsFromTheEditor() {
        val editor = editor()
        editor.v(R.id.editorGrowsnapInput).performClick() // C7: the details dialog; a new title changes the growsnap
        val dialog = { editor.supportFragmentManager.findFragmentByTag("testDialog") }
        until { dialog()?.view != null }
        dialog()!!.requireView().findViewById<EllipsisEditTextView>(R.id.growsnapInputTitle)!!.text = "Picnic"
        dialog()!!.requireView().findViewById<View>(R.id.toolbarRightText)!!.performClick()
        until { editor.changed && dialog() == null }
    }

    @Test
    fun abandonTheGrowsnapBeingCreated() {
        val id = await { suspendCoroutine<Int?> { c -> Api.registerGrowsnap(GrowsnapRegisterModel().apply { account_list_id = app.accountListId; save_flg = 0 }) { _, g, _, _ -> c.resume(g) } } }!!
        creator(id).onBackPressed() // C13: back deletes the growsnap being made
        until { serverGrowsnaps().none { it.account_growsnap_id == id } }
    }

    @Test
    fun aSeventhPhotoCannotBeChecked() {
        gallery(1, 2, 3, 4, 5, 6, 7)
        assertEquals(6, GalleryActivity.SelectImageController.count())
    }

    @Test
    fun detailsNeedATitleAndKeepTheDatesInOrder() {
        val prepare = GrowsnapCreatePrepareData(arrayListOf(files[0].path), arrayListOf("1"), arrayListOf("2024-05-01"), themeId = 1, themeTitle = "Park")
        val input = open<Activity>(Intent(app, GrowsnapInputActivity::class.java).putExtra("growsnapCreatePrepareData", Parcels.wrap(prepare)))
        until { input.v(R.id.growsnapInputCreateButton).isEnabled }
        (input.v(R.id.growsnapInputDateCheck) as CheckBox).isChecked = true
        val (from, to) = listOf(R.id.growsnapInputDateSelectorFrom, R.id.growsnapInputDateSelectorTo).map { input.v(it) as DateSelectorView }
        // as the date picker sets them: the value, then the text; an end before the start is swapped
        to.setSelectedValueDateString("2024-05-01"); to.findViewById<TextView>(R.id.dateSelectorViewDateFull)!!.text = "2024年05月01日"
        from.setSelectedValueDateString("2024-05-10"); from.findViewById<TextView>(R.id.dateSelectorViewDateFull)!!.text = "2024年05月10日"
        assertEquals("2024-05-01" to "2024-05-10", from.selectedValueDateString to to.selectedValueDateString)
        (input.v(R.id.growsnapInputTitle) as EllipsisEditTextView).text = ""
        assertFalse(input.v(R.id.growsnapInputCreateButton).isEnabled)
    }
}
