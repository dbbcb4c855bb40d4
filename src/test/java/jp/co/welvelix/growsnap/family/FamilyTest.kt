package jp.co.welvelix.growsnap.family

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import jp.co.welvelix.growsnap.*
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.await
import jp.co.welvelix.growsnap.api.model.GrowsnapCreatePrepareData
import jp.co.welvelix.growsnap.api.model.SuggestThemeList
import jp.co.welvelix.growsnap.api.model.SuggestThemeModel
import jp.co.welvelix.growsnap.api.model.TagModel
import jp.co.welvelix.growsnap.api.signIn
import jp.co.welvelix.growsnap.calendar.CalendarActivity
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.WebViewRequest
import jp.co.welvelix.growsnap.component.*
import jp.co.welvelix.growsnap.db.model.UserData
import jp.co.welvelix.growsnap.home.growsnap
import jp.co.welvelix.growsnap.home.home
import jp.co.welvelix.growsnap.home.idle
import jp.co.welvelix.growsnap.home.today
import jp.co.welvelix.growsnap.home.until
import jp.co.welvelix.growsnap.mypage.MyPageV2Activity
import jp.co.welvelix.growsnap.order.links
import jp.co.welvelix.growsnap.service.GrowsnapDataFileManageService
import jp.co.welvelix.growsnap.tag.TagEditActivity
import jp.co.welvelix.growsnap.tagging.TaggingDialog
import jp.co.welvelix.growsnap.theme.ThemeSelectActivity
import jp.co.welvelix.growsnap.user.UserEditV2Activity
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Read on every access, so each test sees the application Robolectric made for it.
 */
val app get() = RuntimeEnvironment.getApplication() as GrowsnapApplication

/** Signed in, the photos readable; spinners report a selection on the next layout, as on a device. */
fun signedIn() {
    // The system property must be set before any spinner is built, so signedIn runs in @Before.
    signIn(app); System.setProperty("robolectric.useRealSpinnerSelection", "true")
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
}

/**
 * Runs the activity to resumed and then idles the looper, so its first posted work has run before
 * the caller continues.
 */
fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get().also { idle() }

/** The next screen this one started (waited for), of class cls. */
fun Activity.opened(cls: Class<*>): Intent { var i: Intent? = null; until { i = shadowOf(this).nextStartedActivity; i != null }; assertEquals(cls.name, i!!.component!!.className); return i!! }
/**
 * Checks that the started screen is cls and then builds it from that intent.
 */
fun <T : Activity> Activity.next(cls: Class<T>): T = start(cls, opened(cls))

/** My page as the home toolbar's my-page button opens it, after the page sent growsnap://[link]. */
fun myPage(link: String) = app.home().apply { click(R.id.toolbarBackImage) }.next(MyPageV2Activity::class.java).also { it.tap(link) }
fun MyPageV2Activity.tap(link: String) = findViewById<WebView>(R.id.myPageWebView).let { shadowOf(it).webViewClient.shouldOverrideUrlLoading(it, "growsnap://$link") }

/**
 * Text goes through EllipsisEditTextView, so its own length limits apply.
 */
fun Activity.type(id: Int, text: String) { findViewById<EllipsisEditTextView>(id).text = text }
/**
 * Idles after the click so the handler's posted work runs.
 */
fun Activity.click(id: Int) { findViewById<View>(id).performClick(); idle() }
/**
 * Rewrites the same 80x60 cache JPEG on each call and returns its path.
 */
fun photo() = File(app.cacheDir, "kid.jpg").apply { outputStream().use { Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }.path
/**
 * All tags stored locally for the signed-in account.
 */
fun tags() = app.appComponent().tagDao().selectAll(app.accountListId)!!
/**
 * load is a loader of the data service, such as setTagsList. The call suspends until its callback
 * reports the boolean result, which await returns.
 */
fun sync(load: GrowsnapDataFileManageService.((Boolean) -> Unit) -> Unit) = await { suspendCoroutine<Boolean> { c -> app.growsnapService!!.load { c.resume(it) } } }

/** Children, family and the user's profile, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class FamilyTest {
    /**
     * Every test in the class starts signed in.
     */
    @Before
    fun before() = signedIn()

    /**
     * id=-1 opens the family edit screen for a new member.
     */
    private fun newMember() = myPage("familyedit?id=-1").next(FamilyEditV2Activity::class.java)

    /**
     * Fills the name and its romaji, saves and waits for the screen to finish. It then returns the
     * stored type 1 tag's photo and birthday joined by a space, and callers split that on the
     * space.
     */
    private fun FamilyEditV2Activity.register(): String {
        type(R.id.editFamilyName, "Hanako"); type(R.id.editFamilyNameRoma, "Hanako"); click(R.id.familyEditRegisterButton)
        until { isFinishing }
        return tags().single { it.name == "Hanako" && it.type == 1 }.let { "${it.photo} ${it.birthday?.let { SimpleDateFormat("yyyy-MM-dd").format(it) }}" }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aFamilyMemberIsAddedWithACroppedPhoto() {
        val edit = newMember()
        edit.click(R.id.editFamilyPhotoArea)
        until { edit.fragmentManager.fragments.any { it is GallerySelectDialog } }
        (edit.fragmentManager.fragments.first { it is GallerySelectDialog } as GallerySelectDialog).dialog.onBackPressed() // cancelled, then opened again
        until { edit.fragmentManager.fragments.none { it is GallerySelectDialog } }
        edit.click(R.id.editFamilyPhotoArea)
        until { edit.fragmentManager.fragments.any { it is GallerySelectDialog } }
        (edit.fragmentManager.fragments.first { it is GallerySelectDialog } as GallerySelectDialog).onClickLitener("image", GalleryActivity.MediaData(1, "image", fileFullPath = photo()))
        val crop = ShadowDialog.getShownDialogs().filterIsInstance<ChildImageEditDialog>().last()
        val view = crop.findViewById<ChildImageEditDialogPhotoAdjustView>(R.id.childImageEditPhotoView)
        until { view.image != null }
        // Drawing once lays out the adjust view, so finishing the crop has a rendered image to
        // cut.
        view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
        crop.findViewById<View>(R.id.childImageEditPhotoFinish).performClick()
        // A mask path exists once the crop has been produced.
        until { edit.tagMaskPath != null }
        val name = edit.register().substringBefore(" ")
        // The cropped photo's file name appears in the bucket after the upload.
        until { ServerReplacement.bucket.walk().any { it.name == name } }
    }

    @Test
    fun aNewMembersGenderAndRelationshipOutlivePauseAndRecreate() {
        // The controller is kept so the test can pause, resume and recreate the screen itself.
        val screen = Robolectric.buildActivity(FamilyEditV2Activity::class.java, myPage("familyedit?id=-1").opened(FamilyEditV2Activity::class.java)).setup()
        screen.get().apply { findViewById<Spinner>(R.id.editFamilyGenderSpinner).setSelection(1); findViewById<Spinner>(R.id.familyEditRelationship).setSelection(2) }
        // The spinner choices must survive recreation and be saved with the member.
        screen.pause().resume().recreate().get().register()
        val member = app.appComponent().tagDao().select(tags().single { it.name == "Hanako" }.accountTagId)!!
        // The gender and relationship are stored as the positions selected.
        assertEquals(1 to 2, member.gender to member.relationship)
    }

    @Test
    fun myProfileIsEditedFromMyPage() {
        val edit = myPage("useredit").next(UserEditV2Activity::class.java)
        edit.type(R.id.editUserName, "Papa"); edit.click(R.id.userEditRegisterButton)
        until { edit.isFinishing }
        // The row with the user flag holds the new name.
        assertEquals("Papa", app.appComponent().tagDao().selectByUserFlg(app.accountListId)!!.name)
    }

    @Test
    fun theRomajiIsFilledInWhenTheNameLosesFocus() {
        val edit = newMember()
        edit.type(R.id.editFamilyName, "はなこ")
        val name = edit.findViewById<View>(R.id.editFamilyName).findViewById<EditText>(R.id.ellipsisEditText)
        // Calls the name field's focus listener with focus lost, which fills in the romaji.
        name.onFocusChangeListener.onFocusChange(name, false)
        until { edit.findViewById<EllipsisEditTextView>(R.id.editFamilyNameRoma).text == "Hanako" }
    }

    /**
     * Fills the child name and romaji and presses register.
     */
    private fun Activity.child(name: String) { type(R.id.childEditChildName, name); type(R.id.childEditChildNameRoma, name); click(R.id.childEditRegisterButton) }

    @Test
    fun legacyChildrenAreAddedAfterSignUpAndListed() {
        // The extras mark the screen as opened for a first registration after sign-up.
        val first = start(ChildEditActivity::class.java, Intent().putExtra("value", "firstRegister").putExtra("beforeActivityName", InputAuthNumberActivity::class.java.name)) // as the sign-up confirmation opens it
        first.child("Taro")
        val list = first.next(ChildSettingActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.childSettingRecyclerView)
        until { rows.findViewHolderForAdapterPosition(1) != null } // Taro, then the add row
        // The footer of the add row opens another child entry.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.childRecyclerRowFooter).performClick()
        list.next(ChildEditActivity::class.java).child("Jiro")
        // Both children end up stored locally.
        until { app.appComponent().childDao().selectAll(app.accountListId)!!.size == 2 }
    }

    /**
     * The legacy my page dispatches its items by their label, here the family item's.
     */
    private fun legacyFamilySetting() = start(MyPageActivity::class.java).apply { onClick(getString(R.string.mypage_item_family)) }.next(FamilySettingActivity::class.java)

    @Test
    fun legacyFamilyAccountsAreAddedAndDeleted() {
        // The add handler takes a view, and any view will do.
        val setting = legacyFamilySetting().apply { onClickFamilyAdd(View(this)) }
        val add = setting.next(FamilyEditActivity::class.java).apply { type(R.id.familyEditLastName, "Sato"); type(R.id.familyEditFirstName, "Ume"); click(R.id.familyEditRegisterButton) }
        val rows = add.next(FamilySettingActivity::class.java).findViewById<RecyclerView>(R.id.familySettingFamilyList)
        until { rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.familySettingFamilyEdit).performClick()
        (rows.context as Activity).next(FamilyEditActivity::class.java).click(R.id.familyEditDeleteButton)
        // The deletion is confirmed in the alert.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick()
        // Confirmed deletion leaves no family accounts.
        until { app.appComponent().familyDao().selectAll(app.accountListId)!!.isEmpty() }
    }

    @Test
    fun legacyUserEditSavesTheName() {
        app.appComponent().userDao().insertOrUpdate(UserData(app.user)) // the row sign-in stores
        val user = legacyFamilySetting().findViewById<View>(R.id.familySettingUser).findViewById<View>(R.id.familySettingFamilyEdit)
        // The edit button gets its listener only once the user row has been read.
        until { user.hasOnClickListeners() }
        user.performClick()
        // Saving returns to a new family setting screen.
        val edit = (user.context as Activity).next(UserEditActivity::class.java).apply { type(R.id.userEditNameText, "Mama"); click(R.id.userEditSaveButton) }
        val name = edit.next(FamilySettingActivity::class.java).findViewById<View>(R.id.familySettingUser).findViewById<TextView>(R.id.familySettingFamilyName)
        until { name.text == "Mama" } // read from Realm's user row
    }

    @Test
    fun anEmptyNameIsRefused() {
        myPage("useredit").next(UserEditV2Activity::class.java).apply { type(R.id.editUserName, "") }.click(R.id.userEditRegisterButton)
        // With an empty name, the register button only shows the no-name toast.
        assertEquals(app.getString(R.string.user_edit_no_name), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aLongNameIsRefusedAndTheRomajiStopsAtThirty() {
        // A 16-character name is over the name limit, and the 31-character romaji is cut to 30 as
        // it is typed.
        val edit = newMember().apply { type(R.id.editFamilyName, "a".repeat(16)); type(R.id.editFamilyNameRoma, "b".repeat(31)) }
        assertEquals(30, edit.findViewById<EllipsisEditTextView>(R.id.editFamilyNameRoma).text.length)
        edit.click(R.id.familyEditRegisterButton)
        // Registering with the long name only warns.
        assertEquals(app.getString(R.string.family_edit_name_warn), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aBirthdayCannotBeInTheFuture() {
        // The birthday selector's date text opens a DatePickerDialog.
        val edit = newMember().apply { findViewById<View>(R.id.editFamilyBirthdayEdit).findViewById<View>(R.id.dateSelectorViewDateFull).performClick() }
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Picks a year far in the future.
        picker.datePicker.updateDate(2999, 0, 1)
        picker.getButton(BUTTON_POSITIVE).performClick(); idle()
        // The stored birthday is today's date, not the one picked.
        assertEquals(today, edit.register().substringAfter(" "))
    }
}

/** Tags, the design catalogue and search, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class TagTest {
    /**
     * Every test in the class starts signed in.
     */
    @Before
    fun before() = signedIn()

    /**
     * A design link as the catalogue sends it, naming theme list 3.
     */
    private val gsedit = "growsnap://gsedit?theme_list_id=3&path=p&theme_name=Zoo&person_lang=en"
    /**
     * Tags are synced before the growsnap list.
     */
    private fun sync() { sync { setTagsList(it) }; sync { setGrowsnapList(it) } }
    /**
     * True when the growsnap is linked to the tag in the local link table.
     */
    private fun linked(gs: Int, tag: Int) = app.appComponent().growsnapListTagDataDao().selectTagWithGrowsnapId(gs, tag) != null

    @Test
    fun aTagIsAddedFromMyPageWithThePickedAnniversary() {
        // The controller is kept so the screen can be recreated after the date is picked.
        val screen = Robolectric.buildActivity(TagEditActivity::class.java, myPage("tagedit?id=-1").opened(TagEditActivity::class.java)).setup()
        screen.get().findViewById<View>(R.id.editTagAnniversaryEdit).findViewById<View>(R.id.dateSelectorViewDateFull).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { datePicker.updateDate(2020, 4, 5); getButton(BUTTON_POSITIVE).performClick() }; idle()
        val edit = screen.recreate().get() // the picked date is kept when the screen is recreated
        edit.type(R.id.editTagName, "Park"); edit.type(R.id.editTagNameRoma, "Park"); edit.click(R.id.tagEditRegisterButton)
        until { edit.isFinishing }
        // The new tag is type 2 and carries the picked anniversary.
        assertEquals("2020-05-05", tags().single { it.name == "Park" && it.type == 2 }.anniversary?.let { SimpleDateFormat("yyyy-MM-dd").format(it) })
    }

    @Test
    fun growsnapsAreAssignedToATagThatLeavesThemWhenDeleted() {
        // The growsnap helper registers a growsnap named Zoo.
        val gs = app.growsnap("Zoo")
        // The tag is created on the server directly and then synced down.
        await { Api.registerTags(TagModel().apply { accountListId = app.accountListId; hash = app.hash; name = "Park"; type = 2 }) }
        sync()
        val id = tags().first { it.name == "Park" }.accountTagId
        val page = myPage("taggsselect?id=$id")
        // The taggsselect link makes my page show the TaggingDialog.
        val view = (page.supportFragmentManager.findFragmentByTag("TaggingDialog") as TaggingDialog).requireView()
        // Select all assigns every growsnap to the tag, and the toolbar's right text confirms.
        view.findViewById<View>(R.id.taggingAllSelectedCheck).performClick()
        view.findViewById<View>(R.id.taggingToolbar).findViewById<View>(R.id.toolbarRightText).performClick()
        // Syncs again on each poll, since the link arrives only through the growsnap list.
        until { sync(); linked(gs, id) }
        URL(WebViewRequest(app).tagSettingURL + "&delete=$id").readText() // my page's delete link
        page.tap("tagdelete?id=$id")
        // Both the tag and its link to the growsnap are gone locally.
        until { app.appComponent().tagDao().select(id) == null && !linked(gs, id) }
    }

    @Test
    fun aCatalogueDesignStartsTheCreateFlow() {
        val home = app.home()
        // Switching the bottom navigation shows the theme tab with its catalogue WebView.
        home.mainBottomNavigationView.selectedItemId = R.id.menuTheme; idle()
        val web = home.mainSceneManager!!.themeFragment.growsnapOrderView
        // Following the design link must start the create flow.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, gsedit)
        // The started screen names GrowsnapInputActivity as the page to open next.
        assertEquals("GrowsnapInputActivity", shadowOf(home).nextStartedActivity.getStringExtra("nextPageName"))
    }

    @Test
    fun aDesignIsSearchedFromTheThemeChoice() {
        // from the calendar: December's クリスマス event searches its name, which lists the design the seasonal table links
        val calendar = app.home().apply { click(R.id.toolbarRightImage) }.next(CalendarActivity::class.java)
        // Calendar months are zero-based, so adding 11 minus the current month moves the pager to
        // December; in March (2) it moves 9 pages.
        calendar.findViewById<ViewPager>(R.id.calendarPager).currentItem += 11 - Calendar.getInstance()[Calendar.MONTH]; idle()
        val events = calendar.findViewById<RecyclerView>(R.id.calendarEventRecyclerView)
        var row: View? = null
        // Rows are looked up among the laid-out children until the event's title shows.
        until { row = (0 until events.childCount).map { events.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.calendarEventTitle).text == "クリスマス" }; row != null }
        row!!.findViewById<View>(R.id.calendarItemGsButton).performClick()
        val search = calendar.next(ThemeActivity::class.java).findViewById<WebView>(R.id.growsnapThemeView)
        // The search page must contain a link carrying theme_list_id=3.
        assertTrue(links(shadowOf(search).lastLoadedUrl).any { "theme_list_id=3&" in it })
        // Prepared data with one photo, for the theme selection screen.
        val data = Parcels.wrap(GrowsnapCreatePrepareData(arrayListOf(photo()), arrayListOf("1"), arrayListOf(today)))
        val select = start(ThemeSelectActivity::class.java, Intent().putExtra("growsnapCreatePrepareData", data).putExtra("suggestThemeList", Parcels.wrap(SuggestThemeList().apply { list.add(SuggestThemeModel().apply { templateId = 1 }) }))) // as the gallery opens it
        // The top bar's right-end image opens the design catalogue.
        select.findViewById<View>(R.id.themeSelectTopBar).findViewById<View>(R.id.toolbarRightEndImage).performClick()
        val theme = select.next(ThemeActivity::class.java)
        val web = theme.findViewById<WebView>(R.id.growsnapThemeView)
        // Opened from theme selection, the catalogue loads the URL that allows going back.
        assertEquals(WebViewRequest(theme).getCanBackThemeURL(), shadowOf(web).lastLoadedUrl)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, gsedit)
        // A design chosen there starts GrowsnapInputActivity.
        theme.opened(GrowsnapInputActivity::class.java)
    }

    @Test
    fun myGrowsnapsAreSearchedByKeyword() {
        // The growsnap helper registers two growsnaps with different titles.
        app.growsnap("Zoo"); app.growsnap("Walk")
        val home = app.home()
        home.click(R.id.toolbarRightEndImage)
        // Pressing enter in the search box runs the search.
        home.findViewById<EditText>(R.id.inputText).apply { setText("zoo"); dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)) }
        val result = home.mainSceneManager!!.growsnapSearchResultFragment
        // The lowercase keyword matches only Zoo, so exactly one result is listed.
        until { result.isAdded && result.requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1).adapter?.itemCount == 1 }
    }
}
