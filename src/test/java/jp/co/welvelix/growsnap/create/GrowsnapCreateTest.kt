/*
 * Robolectric tests of growsnap creation against ServerReplacement, with native graphics so the
 * JPEGs are real bitmaps. The flow runs from the home screen's add button through the gallery, the
 * theme screen, the details screen and the creator, and for some tests into the editor. Each
 * helper presses a button, pops the intent the current screen started with `next`, opens it and
 * waits for a view to settle, and the later helpers build on the earlier ones. `Photos` serves the
 * seven JPEGs that `setUp` writes, and results are checked by reading the server's lists and parts
 * through `ApiService`.
 */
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
import jp.co.welvelix.growsnap.api.ApiService
import jp.co.welvelix.growsnap.api.interface_.Growsnaps
import jp.co.welvelix.growsnap.api.signIn
import jp.co.welvelix.growsnap.common.CommonInProgress
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.component.DateSelectorView
import jp.co.welvelix.growsnap.component.EllipsisEditTextView
import jp.co.welvelix.growsnap.home.home
import org.json.JSONArray
import org.json.JSONObject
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Photos, theme, details and creator to a growsnap the server replacement holds; the editor; the rules. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GrowsnapCreateTest {
    private val app = RuntimeEnvironment.getApplication() as GrowsnapApplication

    /** The device's photos, as the media store lists them. */
    class Photos : ContentProvider() {
        /**
         * The media-store queries below are answered by this class.
         */
        override fun onCreate() = true
        /**
         * Rows are datetaken, path and a 1-based id. With selection arguments, only the row whose
         * id equals a[0] is returned, so a = ["3"] gives files[2]; without them, every file is
         * listed.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(arrayOf("datetaken", "_data", "_id"))
            .apply { files.forEachIndexed { i, f -> if (a == null || a[0] == "${i + 1}") addRow(arrayOf(f.lastModified(), f.path, i + 1L)) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, v: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    companion object {
        /**
         * Kept in the companion so the provider instance Robolectric creates reads the list the
         * test fills.
         */
        val files = ArrayList<File>()
    }

    @Before
    fun setUp() {
        CommonInProgress.gsCreateThemeId = -1  // a new process: no theme creation of an earlier test in progress
        signIn(app)
        // Storage permissions are granted so the gallery reads the photos.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        // Registered under "media", the authority of Android's MediaStore, so the gallery's
        // queries reach `Photos`.
        Robolectric.setupContentProvider(Photos::class.java, "media")
        files.clear()
        // Seven photos p0 to p6, each an 80x60 JPEG at quality 90, so a seventh tap has something
        // to try.
        repeat(7) { i ->
            files += File(app.filesDir, "DCIM/Camera/p$i.jpg").apply {
                parentFile!!.mkdirs()
                outputStream().use { Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }
        }
    }

    fun until(what: () -> Boolean) {
        // At most 600 rounds of 50 ms, about 30 s, before failing.
        repeat(600) { shadowOf(Looper.getMainLooper()).idle(); if (what()) return; Thread.sleep(50) }
        error("timed out")
    }

    /**
     * Pops from the given screen's shadow, so the screen passed must be the one that started the
     * next screen.
     */
    fun next(activity: Activity): Intent {
        var intent: Intent? = null
        until { intent = shadowOf(activity).nextStartedActivity; intent != null }
        return intent!!
    }

    fun Activity.v(id: Int): View = findViewById(id)!!

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent) = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /**
     * The current account's growsnaps as the server lists them; `!!` fails on an error reply.
     */
    fun serverGrowsnaps() = ApiService.service(Growsnaps::class.java).getGrowsnapList(account_list_id = "${app.accountListId}", hash = app.hash).execute().body()!!

    /**
     * True once the theme cache directory holds a file; a missing directory gives null and so
     * false.
     */
    private val themeMade = { File(app.cacheDir, "gs_creator_theme").list()?.isNotEmpty() == true }

    /** The gallery the home screen's add button opens, signed in; taps the photos at grid positions (0: the date). */
    private fun gallery(vararg positions: Int): GalleryActivity = app.home().run { v(R.id.addGrowsnapButton).performClick(); open<GalleryActivity>(next(this)) }.apply {
        // Each position waits for its view holder to bind before its first child is tapped.
        positions.forEach { p ->
            until { imageFragment.gridView!!.findViewHolderForAdapterPosition(p) != null }
            (imageFragment.gridView!!.findViewHolderForAdapterPosition(p)!!.itemView as ViewGroup).getChildAt(0).performClick()
        }
    }

    /** Two photos picked, the first suggested theme made from them and chosen: the details screen. */
    private fun input(): Activity {
        // Positions 1 and 2 are the first two photos after the date at 0.
        val gallery = gallery(1, 2)
        gallery.v(R.id.toolbarRightText).performClick()
        val theme = open<Activity>(next(gallery))
        until(themeMade)
        theme.v(R.id.themeSelectNextButton).performClick()
        // The create button is enabled only once the details are prefilled.
        return open<Activity>(next(theme)).apply { until { v(R.id.growsnapInputCreateButton).isEnabled } }
    }

    /** The details as the theme and photos prefilled them, made into a growsnap. */
    private fun creator() = input().run { v(R.id.growsnapInputCreateButton).performClick(); open<GrowsnapCreatorActivity>(next(this)) }.apply { shown() }

    /**
     * The creator has finished once its result bar is visible.
     */
    private fun Activity.shown() = until { v(R.id.growsnapCreatorResultBottomView).visibility == View.VISIBLE }

    /** A growsnap made and saved through the creator, whose detail opens next. */
    fun registered() = creator().run { v(R.id.growsnapCreatorResultBottomNextSaveButton).performClick(); next(this).getIntExtra("growsnapListId", -1) }

    /**
     * The editor is ready once its footer shows.
     */
    private fun editor() = creator().run { v(R.id.growsnapCreatorResultBottomEditButton).performClick(); open<GrowsnapEditorActivity>(next(this)) }
        .apply { until { v(R.id.editorFooter).visibility == View.VISIBLE } }

    @Test
    fun pickPhotosChooseThemeEnterDetailsAndRegister() {
        val id = registered() // registered by the save
        assertEquals(2, serverGrowsnaps().first { it.account_growsnap_id == id }.photos!!.size)
        // The bucket must hold at least two files under the user's photo folder; a missing folder
        // counts as 0.
        until { File(ServerReplacement.bucket, "${app.user.s3Dir}/photo").list()?.size ?: 0 >= 2 }
    }

    @Test
    fun editTheDesignAndSave() {
        val editor = editor() // the registered parts in the editor; saved, the detail opens
        // the stamp drawer opened, closed and opened again while it still slides out
        repeat(3) { editor.v(R.id.editorStamp).performClick() }
        assertEquals(View.VISIBLE, editor.v(R.id.editorStampDrawer).visibility)
        editor.v(R.id.editorSave).performClick()
        val detail = next(editor)
        // The save sets save_flg to 1 on the server's record.
        assertEquals(1, serverGrowsnaps().first { it.account_growsnap_id == detail.getIntExtra("growsnapListId", -1) }.save_flg)
    }

    @Test
    fun changeTheThemeFromTheEditor() {
        val editor = editor()
        editor.v(R.id.editorTheme).performClick()
        // Picking a theme again from the editor leads back into a new editor.
        val theme = open<Activity>(next(editor)) // themes for the growsnap's photos; the chosen one made again
        until(themeMade)
        theme.v(R.id.themeSelectNextButton).performClick()
        open<GrowsnapEditorActivity>(next(theme)).apply { until { v(R.id.editorFooter).visibility == View.VISIBLE } }
    }

    @Test
    fun editTheDetailsFromTheEditor() {
        val editor = editor()
        editor.v(R.id.editorGrowsnapInput).performClick() // the details dialog; a new title changes the growsnap
        // The details dialog is found by its fragment tag, "testDialog".
        val dialog = { editor.supportFragmentManager.findFragmentByTag("testDialog") }
        until { dialog()?.view != null }
        dialog()!!.requireView().findViewById<EllipsisEditTextView>(R.id.growsnapInputTitle)!!.text = "Picnic"
        dialog()!!.requireView().findViewById<View>(R.id.toolbarRightText)!!.performClick()
        // The editor marks itself changed and the dialog closes.
        until { editor.changed && dialog() == null }
    }

    @Test
    fun abandonTheGrowsnapBeingCreated() {
        val editor = editor() // the creator's edit registered the growsnap being made; back returns to the creator
        editor.onBackPressed()
        val creator = open<GrowsnapCreatorActivity>(next(editor)).apply { shown() }
        val id = creator.registerGrowsnapId
        assertTrue(serverGrowsnaps().any { it.account_growsnap_id == id })
        creator.onBackPressed() // back deletes it
        until { serverGrowsnaps().none { it.account_growsnap_id == id } }
    }

    @Test
    fun aSeventhPhotoCannotBeChecked() {
        gallery(1, 2, 3, 4, 5, 6, 7)
        // The seventh tap is not counted, so the selection stays at 6.
        assertEquals(6, GalleryActivity.SelectImageController.count())
    }

    @Test
    fun detailsNeedATitleAndKeepTheDatesInOrder() {
        val input = input()
        (input.v(R.id.growsnapInputDateCheck) as CheckBox).isChecked = true
        // Both date selectors are used once the date box is checked.
        val (from, to) = listOf(R.id.growsnapInputDateSelectorFrom, R.id.growsnapInputDateSelectorTo).map { input.v(it) as DateSelectorView }
        // as the date picker sets them: the value, then the text; an end before the start is swapped
        from.setSelectedValueDateString("2024-05-10"); from.findViewById<TextView>(R.id.dateSelectorViewDateFull)!!.text = "2024年05月10日"
        to.setSelectedValueDateString("2024-05-01"); to.findViewById<TextView>(R.id.dateSelectorViewDateFull)!!.text = "2024年05月01日"
        assertEquals("2024-05-01" to "2024-05-10", from.selectedValueDateString to to.selectedValueDateString)
        (input.v(R.id.growsnapInputTitle) as EllipsisEditTextView).text = ""
        // An empty title disables the create button.
        assertFalse(input.v(R.id.growsnapInputCreateButton).isEnabled)
    }

    @Test
    fun theSavedMaskPhotosPrintAtTheScaleThatCoversTheirMask() {
        val id = registered() // the 2-photo template's masks are 360x280, the photos 80x60: covered at 280/60
        val reply = ApiService.unConvertService(Growsnaps::class.java).growsnapParts(accountListId = app.accountListId, hash = app.hash, accountGrowsnapId = id).execute().body()!!
        // The parts come either as a JSON array or as a string holding one; both are read as an
        // array.
        val parts = JSONObject(reply).get("parts").let { it as? JSONArray ?: JSONArray(it.toString()) }
        val masks = (0 until parts.length()).map { parts.getJSONObject(it) }.filter { it.optString("item_key") == "maskitem" }
        assertEquals(2, masks.size)
        masks.forEach { m ->
            val (mp, ph) = m.getJSONObject("mask_path") to m.getJSONObject("photo")
            // With every scale at 1, this gives max(360/80 = 4.5, 280/60 ≈ 4.667), so the height
            // sets the cover scale.
            val cover = maxOf(mp.getDouble("iphone_width") * m.getDouble("scale_x") / ph.getDouble("width") * ph.getDouble("scale_x"),
                mp.getDouble("iphone_height") * m.getDouble("scale_y") / ph.getDouble("height") * ph.getDouble("scale_y"))
            // Compared to within 0.001.
            assertEquals(cover, ph.getDouble("scale_x_print"), 0.001)
        }
    }

    @Test
    fun detailsStartedWithoutPreparedDataTellTheCreationFailed() {
        open<Activity>(Intent(app, GrowsnapInputActivity::class.java) // as ThemeFragment starts it: photos and theme, no prepared data
            .putStringArrayListExtra("imagePathList", arrayListOf(files[0].path)).putExtra("selectedThemeId", 1))
        // Waits for the toast rather than checking once, since it may come after later looper
        // work.
        until { ShadowToast.getTextOfLatestToast() == app.getString(R.string.growsnap_creator_create_failed) }
    }

    @Test
    fun aPhotoTappedInTheSingleGalleryLeavesItUsable() {
        val gallery = open<GalleryActivity>(Intent(app, GalleryActivity::class.java).putExtra("image_select_mode", "signle")) // as ChildEditActivity opens it
        until { gallery.imageFragment.gridView!!.findViewHolderForAdapterPosition(1) != null }
        (gallery.imageFragment.gridView!!.findViewHolderForAdapterPosition(1)!!.itemView as ViewGroup).getChildAt(0).performClick()
        // Both flags must fall back to false after the tap.
        until { !gallery.isCompBtnClicked && !gallery.showProgressState }
    }

    @Test
    fun theEditorStoppedWhileItsTemplateLoadsLoadsItOnResume() {
        val editor = editor()
        editor.v(R.id.editorTheme).performClick()
        val theme = open<Activity>(next(editor))
        until(themeMade)
        theme.v(R.id.themeSelectNextButton).performClick()
        val intent = next(theme)
        // Counts the log lines that mention stamp_list.
        val stampLists = { ServerReplacement.log.readLines().count { "stamp_list" in it } }
        val asked = stampLists()
        val loading = Robolectric.buildActivity(GrowsnapEditorActivity::class.java, intent).create().start().resume()
        // Waits up to 1000 × 10 ms, about 10 s, for a new stamp request to be logged, and goes on
        // even if none comes.
        repeat(1000) { if (stampLists() == asked) Thread.sleep(10) } // loading: the stamps asked for, their reply not yet taken on the main thread
        loading.pause().stop().restart().start().resume() // the user leaves and comes back
        // After the restart, the editor still finishes loading.
        until { loading.get().v(R.id.editorFooter).visibility == View.VISIBLE }
        assertFalse("the stopped load told of a failure", ShadowToast.showedToast(app.getString(R.string.growsnap_creator_create_failed)))
    }
}
