package jp.co.welvelix.growsnap.family

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import jp.co.welvelix.growsnap.ChildEditActivity
import jp.co.welvelix.growsnap.ChildSettingActivity
import jp.co.welvelix.growsnap.FamilyEditActivity
import jp.co.welvelix.growsnap.FamilySettingActivity
import jp.co.welvelix.growsnap.GalleryActivity
import jp.co.welvelix.growsnap.MyPageActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.ServerReplacement
import jp.co.welvelix.growsnap.UserEditActivity
import jp.co.welvelix.growsnap.api.await
import jp.co.welvelix.growsnap.api.signIn
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.component.ChildImageEditDialog
import jp.co.welvelix.growsnap.component.ChildImageEditDialogPhotoAdjustView
import jp.co.welvelix.growsnap.component.EllipsisEditTextView
import jp.co.welvelix.growsnap.component.GallerySelectDialog
import jp.co.welvelix.growsnap.db.model.UserData
import jp.co.welvelix.growsnap.home.idle
import jp.co.welvelix.growsnap.home.today
import jp.co.welvelix.growsnap.home.until
import jp.co.welvelix.growsnap.mypage.MyPageV2Activity
import jp.co.welvelix.growsnap.service.GrowsnapDataFileManageService
import jp.co.welvelix.growsnap.user.UserEditV2Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

val app get() = RuntimeEnvironment.getApplication() as GrowsnapApplication

fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get().also { idle() }

/** The screen this one started, opened. */
fun <T : Activity> Activity.next(cls: Class<T>): T {
    val intent = shadowOf(this).nextStartedActivity ?: shadowOf(application).nextStartedActivity
    assertEquals(cls.name, intent.component!!.className)
    return start(cls, intent)
}

/** My page after the page sent growsnap://[link]. */
fun myPage(link: String) = start(MyPageV2Activity::class.java).also {
    val web = it.findViewById<WebView>(R.id.myPageWebView)
    shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "growsnap://$link")
}

fun Activity.type(id: Int, text: String) { findViewById<EllipsisEditTextView>(id).text = text }
fun Activity.click(id: Int) { findViewById<View>(id).performClick(); idle() }
fun tags() = app.appComponent().tagDao().selectAll(app.accountListId)!!

/** Spinners tell their listener of a selection on the next layout, as on a device (not at once). */
fun realSpinners() = System.setProperty("robolectric.useRealSpinnerSelection", "true")

/** One of the service's loads, as sign-in runs it. */
fun sync(load: GrowsnapDataFileManageService.((Boolean) -> Unit) -> Unit) = await { suspendCoroutine<Boolean> { c -> app.growsnapService!!.load { c.resume(it) } } }

/** Area D: children, family and the user's profile (D1-D7), signed in, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class FamilyTest {
    @Before
    fun signedIn() = signIn(app).also { realSpinners() }

    private fun newMember() = myPage("familyedit?id=-1").next(FamilyEditV2Activity::class.java)

    @Test
    fun addAFamilyMemberFromMyPage() {
        val edit = newMember()
        edit.type(R.id.editFamilyName, "Hanako"); edit.type(R.id.editFamilyNameRoma, "Hanako")
        edit.click(R.id.familyEditRegisterButton)
        until { edit.isFinishing }
        assertTrue(tags().any { it.name == "Hanako" && it.type == 1 })
    }

    @Test
    fun editMyProfileFromMyPage() {
        val edit = myPage("useredit").next(UserEditV2Activity::class.java)
        edit.type(R.id.editUserName, "Papa")
        edit.click(R.id.userEditRegisterButton)
        until { edit.isFinishing }
        assertEquals("Papa", app.appComponent().tagDao().selectByUserFlg(app.accountListId)!!.name)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theIconPhotoIsPickedCroppedAndUploaded() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val photo = File(app.cacheDir, "kid.jpg").apply { outputStream().use { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        val edit = newMember()
        edit.click(R.id.editFamilyPhotoArea)
        until { edit.fragmentManager.fragments.any { it is GallerySelectDialog } }
        (edit.fragmentManager.fragments.first { it is GallerySelectDialog } as GallerySelectDialog).onClickLitener("image", GalleryActivity.MediaData(1, "image", fileFullPath = photo.path))
        val crop = ShadowDialog.getShownDialogs().filterIsInstance<ChildImageEditDialog>().last()
        val view = crop.findViewById<ChildImageEditDialogPhotoAdjustView>(R.id.childImageEditPhotoView)
        until { view.image != null }
        view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
        crop.findViewById<View>(R.id.childImageEditPhotoFinish).performClick()
        until { edit.tagMaskPath != null }
        edit.type(R.id.editFamilyName, "Hanako"); edit.type(R.id.editFamilyNameRoma, "Hanako")
        edit.click(R.id.familyEditRegisterButton)
        until { edit.isFinishing }
        val name = tags().first { it.name == "Hanako" }.photo
        until { ServerReplacement.bucket.walk().any { it.name == name } }
    }

    @Test
    fun theRomajiIsFilledInWhenTheNameLosesFocus() {
        val edit = newMember()
        edit.type(R.id.editFamilyName, "はなこ")
        val name = edit.findViewById<EllipsisEditTextView>(R.id.editFamilyName).findViewById<EditText>(R.id.ellipsisEditText)
        name.onFocusChangeListener.onFocusChange(name, false)
        until { edit.findViewById<EllipsisEditTextView>(R.id.editFamilyNameRoma).text == "Hanako" }
    }

    @Test
    fun legacyChildrenAreListedAndAdded() {
        val my = start(MyPageActivity::class.java)
        my.onClick(my.getString(R.string.mypage_item_child))
        val setting = my.next(ChildSettingActivity::class.java)
        setting.addChild(View(setting))
        val edit = setting.next(ChildEditActivity::class.java)
        edit.type(R.id.childEditChildName, "Taro"); edit.type(R.id.childEditChildNameRoma, "Taro")
        edit.click(R.id.childEditRegisterButton)
        until { app.appComponent().childDao().selectAll(app.accountListId)!!.any { it.name == "Taro" } }
    }

    @Test
    fun legacyFamilyAccountsAreAddedAndDeleted() {
        val my = start(MyPageActivity::class.java)
        my.onClick(my.getString(R.string.mypage_item_family))
        val setting = my.next(FamilySettingActivity::class.java)
        setting.onClickFamilyAdd(View(setting))
        val add = setting.next(FamilyEditActivity::class.java)
        add.type(R.id.familyEditLastName, "Sato"); add.type(R.id.familyEditFirstName, "Ume")
        add.click(R.id.familyEditRegisterButton)
        until { app.appComponent().familyDao().selectAll(app.accountListId)!!.any { it.firstName == "Ume" } }
        val id = app.appComponent().familyDao().selectAll(app.accountListId)!!.first().familyListId
        val list = add.next(FamilySettingActivity::class.java).findViewById<RecyclerView>(R.id.familySettingFamilyList)
        until { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.familySettingFamilyEdit).performClick()
        val edit = list.context.let { it as Activity }.next(FamilyEditActivity::class.java)
        edit.click(R.id.familyEditDeleteButton)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { app.appComponent().familyDao().select(id) == null }
    }

    @Test
    fun legacyUserEditSavesTheName() {
        app.appComponent().userDao().insertOrUpdate(UserData(app.user)) // the row sign-in stores
        val my = start(MyPageActivity::class.java)
        my.onClick(my.getString(R.string.mypage_item_family))
        val setting = my.next(FamilySettingActivity::class.java)
        until { setting.findViewById<View>(R.id.familySettingUser).findViewById<View>(R.id.familySettingFamilyEdit).hasOnClickListeners() }
        setting.findViewById<View>(R.id.familySettingUser).findViewById<View>(R.id.familySettingFamilyEdit).performClick()
        val edit = setting.next(UserEditActivity::class.java)
        edit.type(R.id.userEditNameText, "Mama")
        edit.click(R.id.userEditSaveButton)
        until { app.user.name == "Mama" }
    }

    @Test
    fun anEmptyNameIsRefused() {
        val edit = myPage("useredit").next(UserEditV2Activity::class.java)
        edit.click(R.id.userEditRegisterButton)
        assertEquals(edit.getString(R.string.user_edit_no_name), ShadowToast.getTextOfLatestToast())
        assertTrue(!edit.isFinishing)
    }

    @Test
    fun aNameOverFifteenCharactersIsRefusedAndTheRomajiStopsAtThirty() {
        val edit = newMember()
        edit.type(R.id.editFamilyName, "a".repeat(16)); edit.type(R.id.editFamilyNameRoma, "b".repeat(31))
        assertEquals(30, edit.findViewById<EllipsisEditTextView>(R.id.editFamilyNameRoma).text.length)
        edit.click(R.id.familyEditRegisterButton)
        assertEquals(edit.getString(R.string.family_edit_name_warn), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aBirthdayCannotBeInTheFuture() {
        val edit = newMember()
        edit.findViewById<View>(R.id.editFamilyBirthdayEdit).findViewById<View>(R.id.dateSelectorViewDateFull).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.datePicker.updateDate(2999, 0, 1)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        edit.type(R.id.editFamilyName, "Hanako"); edit.type(R.id.editFamilyNameRoma, "Hanako")
        edit.click(R.id.familyEditRegisterButton)
        until { edit.isFinishing }
        assertEquals(today, java.text.SimpleDateFormat("yyyy-MM-dd").format(tags().first { it.name == "Hanako" }.birthday!!))
    }
}
