/*
 * Runs a screen that registers a new child profile or edits a stored one, depending on whether an
 * "accountId" extra was passed. It collects a name, a birthday, a relationship from a spinner and
 * an optional photo. The photo is cropped through ChildImageEditDialog; the cropped thumbnail, the
 * uncropped original ("<name>.origin") and the crop parameters ("<name>.json") are written under
 * "child_thumb" with matching names. onCreate wires the listeners, and onShow fills the form from
 * the tag DAO in edit mode. onSaveInstanceState and onRestoreInstanceState carry the form across
 * recreation. registerUserHandler posts an EditUserModel through Api.editUser, refreshes the
 * service's user and tag data, then finishes with RESULT_OK.
 */
package jp.co.welvelix.growsnap.user

import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.appsflyer.AppsFlyerLib

import java.io.File
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

import jp.co.welvelix.growsnap.BaseActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.EditUserModel
import jp.co.welvelix.growsnap.async
import jp.co.welvelix.growsnap.asyncUI
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE
import jp.co.welvelix.growsnap.common.checkPermissionReadWriteExternalStorage
import jp.co.welvelix.growsnap.common.getFile
import jp.co.welvelix.growsnap.common.getFileExtension
import jp.co.welvelix.growsnap.common.getMatrix
import jp.co.welvelix.growsnap.common.getSampleSizeBitmap
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.common.saveFile
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.component.ChildImageClipInfo
import jp.co.welvelix.growsnap.component.ChildImageEditDialog
import jp.co.welvelix.growsnap.launch
import jp.co.welvelix.growsnap.launchUI
import jp.co.welvelix.growsnap.utils.appComponent

import kotlinx.android.synthetic.main.activity_user_edit_v2.*

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONObject

class UserEditV2Activity : BaseActivity() {

    /**
     * Asset name of the random placeholder picture chosen by setUploadTargetImage.
     */
    private var insteadImageSrc: String = ""
    private val userModel = EditUserModel()
    /**
     * -1 means no "accountId" extra was given; isEdit is derived from this in onCreate.
     */
    private var selectedAccountId: Int = -1
    private var isEdit: Boolean = false //DBからUserデータを編集するモード

    /**
     * Birthday as a "yyyy-MM-dd" string; null means never set, and "0000-00-00" is the marker for
     * unset that clearBirthday writes and registerUserHandler sends.
     */
    private var birthdayString: String? = null
    private var gender: Int = 0
    /**
     * After saveInputDateTemporary this holds a spinner position, not a stored relationship value;
     * onShow treats 0 as nothing saved.
     */
    private var relationship: Int = 0
    /**
     * Stored photo file name from the database; only names starting with "c_" are used to look up
     * an original and crop data in adjustPhoto, and other names are cleared there.
     */
    private var userPhoto: String? = null
    /**
     * Written to and read from the state bundle only when it is non-null.
     */
    private var isCheckedBirthday: Boolean? = null

    /**
     * Path of the stored thumbnail loaded in onShow; registerUserHandler skips re-saving the photo
     * while userMaskPath still equals it.
     */
    private var editBaseImagePath: String? = null

    private var userMaskName: String? = null
    /**
     * Path of the picture currently shown as the child image; null means the placeholder is shown
     * and an empty photo name is posted.
     */
    private var userMaskPath: String? = null

    /**
     * Chosen on the first confirm of the photo dialog and then reused, so the thumbnail, ".origin"
     * and ".json" files all share one base name.
     */
    private var uploadFileName: String? = null

    /**
     * Latest crop parameters, taken from the dialog or restored from state; registerUserHandler
     * serialises them to JSON.
     */
    private var clipInfo: ChildImageClipInfo? = null
    /**
     * Uncropped image picked in this session; when the dialog reopens, it takes precedence over
     * the stored photo.
     */
    private var originFilePath: String? = null
    /**
     * Prevents a second dialog from being queued while one is pending; the dialog callback resets
     * it.
     */
    private var isShowPhotoDialog = false

    /**
     * An empty grantResults is treated as a denial before the request code is checked, so even
     * other request codes with empty results show the toast instead of reaching super. Only the
     * first grant entry is inspected.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        fun noPermission() = Toast.makeText(this, resources.getString(R.string.splash_permission_denied), Toast.LENGTH_SHORT).show()

        when {
            grantResults.isEmpty() -> noPermission()
            //パーミッションの許可・不許可以外のリクエストだった場合
            requestCode != MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            //不許可
            grantResults[0] != PackageManager.PERMISSION_GRANTED -> noPermission()
            //許可
            else -> {
                adjustPhoto()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_edit_v2)

        selectedAccountId = intent.getIntExtra("accountId", -1)
        // Any id other than -1 switches the screen into edit mode.
        isEdit = selectedAccountId != -1

        // Tool Bar
        val tbTitleTxtView = userEditToolBar.findViewById<TextView>(R.id.toolbarTitleText)
        tbTitleTxtView.text = resources.getString(R.string.user_edit_title)

        //Listener
        setTextChangedListener()

        // Keeps birthdayString in step with the date picker and refreshes the name warning state.
        editUserBirthdayEdit.dateFullViewAfterChanged = {
            birthdayString = editUserBirthdayEdit.selectedValueDateString
            setRegisterButtonEnabled()

        }

        // Both modes install the close button; new registrations start with the birthday view
        // disabled, and onShow enables it again.
        if (isEdit) {
            setupToolbarBackArea()
        } else {
            editUserBirthdayEdit.dateFullViewEnabled = false

            setupToolbarBackArea()
        }

        //Click
        editUserPhotoArea.setOnClickListener {
            // The tap is tracked before the permission check, so denied taps are counted too.
            AppsFlyerLib.getInstance().trackEvent(this, "tap_mypage_photo_regist", null)

            //Permission確認
            if (checkPermissionReadWriteExternalStorage(this)) {
                adjustPhoto()
            }
        }

        userEditRegisterButton.setOnClickListener { registerUserHandler() }

        editUserName.toTransparent()
        editUserBirthdayEdit.toTransparent()
    }

    /**
     * Ensures cacheDir/child_image exists and sets up the dialog's result callback and image
     * resolver before showing it. A global coroutine then picks the starting image and crop data,
     * and the dialog is shown on the UI thread. Showing happens only after both are assigned, so
     * the dialog opens with the previous crop already applied.
     */
    private fun adjustPhoto() {
        val storage = cacheDir
        val dir = File("${storage.path}/child_image")
        if (!dir.exists()) dir.mkdir()
        val dialog = ChildImageEditDialog(this)
        dialog.callback = {
            // 再度許可した場合にダイアログを表示できるようにする
            isShowPhotoDialog = false

            val file = if (uploadFileName != null) {
                uploadFileName
            } else {
                if (this.userPhoto == null || dialog.originImageChaged) {
                    "c_${Date().time}.jpg"
                } else {
                    this.userPhoto
                }
            }
            uploadFileName = file

            launch {
                // The image is re-cropped only when the crop changed. The JPEG is written at
                // quality 90 off the UI thread, and the view update is posted back with launchUI.
                if (dialog.clipInfoChanged) {

                    this@UserEditV2Activity.clipInfo = dialog.clipInfo
                    val maskBitmap = dialog.clip()

                    // This fixed cache name is overwritten on every crop, and userMaskPath points
                    // at it until registerUserHandler copies it under the upload name.
                    val msk = File(dir, "child_thumb.jpg")
                    msk.outputStream().use {
                        maskBitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                    }

                    launchUI(this@UserEditV2Activity) {
                        this@UserEditV2Activity.userMaskPath = msk.path
                        setChildMaskImage()
                    }
                }

                // The full original is copied as "<uploadFileName>.origin", which is where this
                // dialog looks for it next time under a "c_" name.
                if (dialog.originImageChaged) {
                    val baseBitmap = dialog.originImage
                    if (baseBitmap != null) {
                        this@UserEditV2Activity.originFilePath = baseBitmap.path
                        saveFile(
                            baseBitmap.path,
                            "child_thumb",
                            "${uploadFileName}.origin",
                            true
                        )
                    }
                }

            }

        }
        // Downscales the image the user picked into one reused temp file; any exception reports
        // null to the dialog instead of a file.
        dialog.originImageResolver = { path, callback ->
            async {
                val tmpResize = File(dir, "temp_resize_image")

                try {
                    //BaseImageより縮小されたBaseImageを取得する
                    resizeChildImage(File(path), tmpResize)

                    callback(tmpResize)
                } catch (e: Exception) {
                    callback(null)
                }
            }
        }

        // The progress indicator stays up until the starting image and crop info have been
        // resolved below.
        showGlobalProgress(true)
        GlobalScope.async {
            // Starting-image order: this session's original; then the stored "<userPhoto>.origin";
            // then the stored photo itself, downscaled into temp_image. Photo names without the
            // "c_" prefix get no starting image and clear userPhoto, so the callback above names
            // the next upload freshly.
            when {
                originFilePath != null -> dialog.originImage = File(originFilePath!!)
                userPhoto != null -> {
                    val photoOrigin = getFile("child_thumb", "${userPhoto}.origin")
                    val tmpGen = File(dir, "temp_image")
                    if (photoOrigin != null) {
                        if (userPhoto!!.startsWith("c_")) {
                            dialog.originImage = photoOrigin
                        } else {
                            dialog.originImage = null
                            userPhoto = null
                        }
                    } else {
                        val photoOriginV1 = getFile("child_thumb", "${userPhoto}")
                        if (userPhoto!!.startsWith("c_")) {
                            // If the stored file is missing, the !! throws inside this try, and
                            // the dialog starts with no image.
                            try {
                                resizeChildImage(photoOriginV1!!, tmpGen)
                                dialog.originImage = tmpGen
                            } catch (e: Exception) {
                                dialog.originImage = null
                            }
                        } else {
                            dialog.originImage = null
                            userPhoto = null
                        }
                    }
                }
            }

            // In-memory crop data wins; otherwise it is read from "<userPhoto>.json" (null when
            // userPhoto is null).
            dialog.clipInfo = if (clipInfo != null) clipInfo else getImageJson(userPhoto)
            showGlobalProgress(false)
            if (!isShowPhotoDialog) {
                isShowPhotoDialog = true
                launchUI(this@UserEditV2Activity) {
                    dialog.show()
                }
            }
        }

    }

    /**
     * Loads the file through getSampleSizeBitmap with resizeSize as its target size, applies the
     * matrix getMatrix derives from the path, and writes a JPEG at quality 90 to saveFile.
     * Failures propagate, and both callers catch them.
     */
    private fun resizeChildImage(baseFile: File, saveFile: File, resizeSize: Int = 1232) {
        var options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(baseFile.path, options)
        options.inJustDecodeBounds = false
        val sc = options.inSampleSize
        val incomeBitmap = getSampleSizeBitmap(baseFile, resizeSize)
        val matrix = getMatrix(baseFile.path)
        val rotated = Bitmap.createBitmap(
            incomeBitmap, 0, 0, incomeBitmap.width,
            incomeBitmap.height, matrix, true
        )
        // use closes the stream as well, so the explicit close inside it runs a second close on
        // the same stream.
        saveFile.outputStream().use {
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, it)
            it.close()
        }
    }

    /**
     * Wraps the callback-style getFile as a suspend call; each branch resumes exactly once, with
     * null for a missing name, an empty or missing file, or unparsable JSON.
     */
    suspend fun getImageJson(photoStr: String?): ChildImageClipInfo? =
        suspendCoroutine { cont ->

            if (photoStr == null) {
                cont.resume(null)
                return@suspendCoroutine
            }

            getFile("child_thumb", "$photoStr.json"){
                var data = ""

                // Lines are joined without separators, which leaves JSON content unchanged apart
                // from its line breaks.
                it?.readLines()?.also {
                    val text = StringBuilder()
                    for (line in it) {
                        text.append(line)
                    }
                    data = text.toString()
                }

                if (data == "") {
                    cont.resume(null)
                    return@getFile
                }

                try {
                    val result = ChildImageClipInfo()
                    val json = JSONObject(data)
                    // Missing keys fall back to x 0, y 0, scale 1, rotation 0; for example
                    // {"x":10} yields x 10, y 0, scale 1, rotation 0. "rotate" is the key that
                    // registerUserHandler writes.
                    result.x = json.optDouble("x", 0.0).toFloat()
                    result.y = json.optDouble("y", 0.0).toFloat()
                    result.scale = json.optDouble("scale", 1.0).toFloat()
                    result.rotation = json.optDouble("rotate", 0.0).toFloat()
                    cont.resume(result)
                } catch (e: Exception) {
                    cont.resume(null)
                }
            }
        }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pulls the live name text and spinner position into fields first, so the values saved
        // below are current.
        saveInputDateTemporary()

        outState.putBoolean("isEdit", isEdit)
        outState.putInt("selectedAccountId", selectedAccountId)
        outState.putString("userMaskPath", userMaskPath)
        outState.putString("userName", this.userModel.name)
        outState.putString("userBirthday", birthdayString)
        outState.putInt("userGender", gender)
        outState.putInt("userRelationship", relationship)
        outState.putString("userPhoto", userPhoto)
        outState.putString("editBaseImagePath", editBaseImagePath)
        outState.putString("uploadFileName", uploadFileName)

        outState.putString("originFilePath", originFilePath)

        // The four floats are written only when crop data exists; restore rebuilds it only if all
        // four are present.
        clipInfo?.also {
            outState.putFloat("clipInfoX", it.x)
            outState.putFloat("clipInfoY", it.y)
            outState.putFloat("clipInfoScale", it.scale)
            outState.putFloat("clipInfoRotation", it.rotation)
        }

        val checked = isCheckedBirthday
        if (checked != null) {
            outState.putBoolean("userBirthdayChecked", checked)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        savedInstanceState?.also {
            isEdit = it.getBoolean("isEdit")
            selectedAccountId = it.getInt("selectedAccountId")
            userMaskPath = savedInstanceState.getString("userMaskPath")
            this.userModel.name = savedInstanceState.getString("userName", "")
            birthdayString = savedInstanceState.getString("userBirthday")
            gender = savedInstanceState.getInt("userGender")
            relationship = savedInstanceState.getInt("userRelationship")
            if (savedInstanceState.containsKey("userBirthdayChecked")) {
                isCheckedBirthday = savedInstanceState.getBoolean("userBirthdayChecked")
            }
            editBaseImagePath = savedInstanceState.getString("editBaseImagePath")
            uploadFileName = savedInstanceState.getString("uploadFileName")

            originFilePath = savedInstanceState.getString("originFilePath")

            // NaN marks a missing key; with no crop data saved, all four come back NaN and
            // clipInfo stays null.
            val x = savedInstanceState.getFloat("clipInfoX", Float.NaN)
            val y = savedInstanceState.getFloat("clipInfoY", Float.NaN)
            val scale = savedInstanceState.getFloat("clipInfoScale", Float.NaN)
            val degrees = savedInstanceState.getFloat("clipInfoRotation", Float.NaN)

            if (!x.isNaN() && !y.isNaN() && !scale.isNaN() && !degrees.isNaN()) {
                clipInfo = ChildImageClipInfo()
                clipInfo!!.x = x
                clipInfo!!.y = y
                clipInfo!!.scale = scale
                clipInfo!!.rotation = degrees
            }

            // onShow sets this to null again and, in edit mode, reloads it from the database.
            userPhoto = savedInstanceState.getString("userPhoto")
        }
        setBirthdayText()
        Log.log("onRestoreInstanceState = $isEdit")

    }

    /**
     * Resets the photo state and enables the birthday view each time it runs. In edit mode it
     * reads the stored record, but values restored from state (name, birthday, relationship
     * position, mask path) win over the record. New registrations keep any restored picture and
     * spinner position.
     */
    override fun onShow() {
        userPhoto = null
        editBaseImagePath = null

        editUserBirthdayEdit.dateFullViewEnabled = true

        if (isEdit) {
            // OnShowのタイミング（デバイスオブジェクトなどが組みあがったあと）でモデルを取得してくる
            userEditRegisterButton.isEnabled = true
            // With no matching record this returns early, after userPhoto and editBaseImagePath
            // have already been cleared.
            val model = appComponent().tagDao().selectByUserFlg(selectedAccountId) ?: return

            userPhoto = model.photo
            userModel.accountListId = model.accountListId
            // The restored name takes precedence; an empty one falls back to the stored name.
            editUserName.text =
                if (userModel.name != "") userModel.name else model.name

            val birthdayDate = model.birthday
            // The stored date is formatted into a string only when none has been restored.
            if (birthdayString == null && birthdayDate != null) {
                editUserBirthdayEdit.dateFullViewEnabled = true
                val birthdayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
                birthdayString = birthdayFormat.format(birthdayDate)
                setBirthdayText()
            } else {
                editUserBirthdayClear.visibility = View.GONE
                editUserBirthdayArrow.visibility = View.VISIBLE
            }

            // A nonzero value is a spinner position restored from state; otherwise the stored
            // relationship value is converted to its position. For example, if the value array
            // were "5","7", a stored 7 would select position 1.
            if (relationship != 0) {
                setRelationshipSpinner(relationship)
                setRelationship(relationship)
            } else {
                val relationshipKey = getRelationshipKey(model.relationship)
                setRelationshipSpinner(relationshipKey)
                setRelationship(relationshipKey)
            }

            // editBaseImagePath and userMaskPath are set to the same stored file here; that
            // equality tells registerUserHandler the photo is unchanged.
            if (userMaskPath != null) {
                setChildMaskImage()
            } else {
                if (model.photo != "") {
                    userModel.photo = model.photo
                    getFile("child_thumb", model.photo){
                        if (it != null) {
                            editBaseImagePath = it.path
                            userMaskPath = it.path
                            userMaskName = model.photo
                            setChildMaskImage()
                            setRegisterButtonEnabled()
                        }
                    }
                } else {
                    setUploadTargetImage()
                }
            }
            setRegisterButtonEnabled()

        } else {

            // A restored picture is kept; otherwise a random placeholder is shown.
            if(userMaskPath == null){
                setUploadTargetImage()
            }else{
                setChildMaskImage()
            }

            // New registrations keep the current or restored relationship entry, else the first.
            val specialKey = if (userEditRelationship.adapter != null) userEditRelationship.selectedItemPosition else relationship
            setRelationshipSpinner(specialKey)
        }

    }

    // TODO 毎回setImageBitmapするのが微妙なので変更
    private fun setUploadTargetImage(){
        // ランダムでイメージ設定
        val randomIntRange = Random().nextInt(5) + 1
        // nextInt(5) + 1 gives 1 to 5; for example 3 loads "child_photo_upload3.png" from assets.
        insteadImageSrc = "child_photo_upload$randomIntRange.png"
        val inputStream: InputStream = resources.assets.open(insteadImageSrc)
        // use closes the asset stream once it has been decoded.
        inputStream.use {
            upoadTargetRoundImageView.setImageBitmap(BitmapFactory.decodeStream(it))
        }
    }

    /**
     * Runs in this order: validate, track, show progress, settle the photo name, fill the model,
     * save crop JSON, then call the API in a global coroutine. The progress indicator is hidden on
     * every exit path inside that coroutine.
     */
    private fun registerUserHandler() {
        if (!validate()) return

        AppsFlyerLib.getInstance().trackEvent(this, "tap_mypage_user_regist", null)

        showGlobalProgress(true)

        // The picture is copied under its upload name only when it differs from the stored one.
        // When it is unchanged in edit mode, userModel.photo keeps the name onShow assigned.
        userMaskPath?.also {
            // 写真が選択された、もしくはカメラで撮影された
            val fileType = getFileExtension(it)
            // Without an uploadFileName, the name is "<epoch millis>.<extension of the shown
            // file>".
            val fileName = uploadFileName ?: "${Date().time}.$fileType"
            val base = editBaseImagePath
            if (base == null || base != userMaskPath) {
                saveFile(it, "child_thumb", fileName)
                userModel.photo = fileName
            }
        } ?: run {
            //写真がない場合は空文字でpostする
            userModel.photo = ""
        }

        val name = editUserName.text
        // The accountListId from the active user replaces the one onShow copied from the record;
        // the !! throws if there is no active user.
        userModel.accountListId = activeUserData!!.accountListId
        userModel.hash = GrowsnapApplication.instance.hash
        userModel.name = name
        // A never-set birthday is posted as the same "0000-00-00" marker that clearBirthday uses.
        userModel.birthday = birthdayString ?: "0000-00-00"
        userModel.relationship =
            getRelationshipValue(userEditRelationship.selectedItemPosition)
        // Crop data goes to a cache file and is then copied as "<uploadFileName>.json", the name
        // getImageJson reads from when the dialog reopens.
        clipInfo?.also {
            val storage = cacheDir
            val dir = File("${storage.path}/child_image")
            if (!dir.exists()) dir.mkdir()

            val json = JSONObject(hashMapOf(
                "x" to it.x,
                "y" to it.y,
                "scale" to it.scale,
                "rotate" to it.rotation
            ))
            val file = File(dir, "child.json")
            file.outputStream().use { stream -> stream.bufferedWriter().use { it.write(json.toString()) } }
            Log.log(json.toString())

            saveFile(file.path, "child_thumb", "${uploadFileName}.json", true)
        }

        GlobalScope.launch {
            //api叩く
            val res = Api.editUser(userModel)
            // A null response or any code other than "200" only hides the progress indicator, and
            // the screen stays open.
            if (res?.code != "200") {
                showGlobalProgress(false)
                return@launch
            }

            val service = GrowsnapApplication.instance.growsnapService ?: run { showGlobalProgress(false); return@launch }
            // Tag data is refreshed after user data. The toast and finish happen only when both
            // callbacks report success; otherwise the user stays on this screen.
            service.setUserData {isUpdateUser ->
                service.setTagsList {

                    showGlobalProgress(false)

                    if (!isUpdateUser || !it) return@setTagsList
                    val msg = if (isEdit) {
                        R.string.child_edit_complete_update
                    } else {
                        R.string.child_edit_complete_register
                    }

                    Toast.makeText(
                        this@UserEditV2Activity,
                        msg,
                        Toast.LENGTH_SHORT
                    ).show()
                    setResult(RESULT_OK)
                    finish()
                }
            }

        }

        Log.log("call registerUserHandler()")
    }

    /**
     * Does nothing without a path; the old bitmap is cleared before the newly decoded one is set.
     */
    private fun setChildMaskImage() {
        if (userMaskPath == null) return
        val bSrc = BitmapFactory.decodeFile(userMaskPath)
        upoadTargetRoundImageView.setImageBitmap(null)
        upoadTargetRoundImageView.setImageBitmap(bSrc)
    }

    private fun setTextChangedListener() {

        // Each keystroke re-runs the name check so the warning follows the text.
        editUserName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                //input Text
                setRegisterButtonEnabled()
            }
        })
        // Any change to the birthday text swaps the arrow for the clear button.
        editUserBirthdayEdit.setDateFullViewWatcher(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                editUserBirthdayClear.visibility = View.VISIBLE
                editUserBirthdayArrow.visibility = View.GONE
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

    }

    /**
     * Changes only the warning text and border, not the register button. A name is accepted when
     * it is non-empty and under 16 characters, so 15 passes and 16 warns; validate applies the
     * same limits.
     */
    private fun setRegisterButtonEnabled() {
        val borderBg = resources.getDrawable(R.drawable.round_border_static, null)
        val borderWarnBg = resources.getDrawable(R.drawable.round_border_static_warn, null)

        val name = editUserName.text

        val nameJudge = when {
            TextUtils.isEmpty(name) -> false
            name.length >= 16 -> false
            else -> true
        }

        editUserNameWarn.visibility = when (nameJudge) {
            true -> View.GONE
            false -> View.VISIBLE
        }
        editUserName.background = when (nameJudge) {
            true -> borderBg
            false -> borderWarnBg
        }

        return
    }

    /**
     * Stores the spinner position, not the mapped value, into relationship.
     */
    private fun saveInputDateTemporary() {
        this.userModel.name = editUserName.text
        this.relationship = userEditRelationship.selectedItemPosition
    }

    private fun setBirthdayText() {
        // Expects "yyyy-MM-dd"; the three parts fill the birthday format string. Fewer than two
        // parts, or null, shows the arrow instead of the clear button.
        val splitData = birthdayString?.split("-")

        if (splitData != null && splitData.size > 1) {

            val year = splitData[0]
            val month = splitData[1]
            val day = splitData[2]

            editUserBirthdayEdit.dateFullViewText = resources.getString(R.string.user_edit_birthday_format, year, month, day)

            editUserBirthdayClear.visibility = View.VISIBLE
            editUserBirthdayArrow.visibility = View.GONE
        } else {
            editUserBirthdayClear.visibility = View.GONE
            editUserBirthdayArrow.visibility = View.VISIBLE
        }
    }

    /**
     * A new adapter is built from the resource array on every call, then the given position is
     * selected.
     */
    private fun setRelationshipSpinner(relationshipKey: Int) {
        ArrayAdapter.createFromResource(
            this, R.array.user_edit_relationships,
            android.R.layout.simple_spinner_item
        ).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            userEditRelationship.adapter = this
        }
        userEditRelationship.setSelection(relationshipKey)

    }

    private fun setRelationship(relationshipKey: Int) {
        userEditRelationship.setSelection(relationshipKey)
    }

    /**
     * Spinner positions index the parallel value array. An out-of-range position, such as -1 when
     * nothing is selected, maps to 0, and a non-numeric entry makes toInt throw.
     */
    private fun getRelationshipValue(selectValue: Int): Int {
        val values = resources.getStringArray(R.array.user_edit_relationships_value)

        return if (selectValue < 0 || selectValue >= values.size) {
            0
        } else {
            values[selectValue].toInt()
        }
    }

    /**
     * Reverse of getRelationshipValue; returns the first matching position, or 0 when no value
     * matches.
     */
    private fun getRelationshipKey(relationShipValue: Int): Int {
        val values = resources.getStringArray(R.array.user_edit_relationships_value)
        values.forEachIndexed { key, value ->
            if (value.toInt() == relationShipValue) {
                return key
            }
        }

        return 0
    }

    /**
     * The toolbar back area shows a close icon and routes taps to the discard confirmation.
     */
    private fun setupToolbarBackArea() {
        //Android標準 X Iconへ変更
        userEditToolBar.findViewById<ImageButton>(R.id.toolbarBackImage).setImageResource(R.drawable.ic_android_close)

        //Click
        userEditToolBar.findViewById<LinearLayout>(R.id.toolbarBackArea).setOnClickListener { showBackWarnDialog() }
    }

    private fun showBackWarnDialog() {
        val cancelStrId = R.string.user_edit_back_dialog_cancel
        val okStrId = R.string.user_edit_back_dialog_ok

        val msgStr = resources.getString(R.string.user_edit_back_dialog_msg)
        val cancel = resources.getString(cancelStrId)
        val ok = resources.getString(okStrId)

        // Confirming finishes with RESULT_OK without saving anything; cancelling does nothing in
        // its listener.
        val okListener = DialogInterface.OnClickListener { _, _ ->
            setResult(Activity.RESULT_OK)
            finish()
        }
        val cancelListener =
            DialogInterface.OnClickListener { _, _ ->

            }

        // The dialog is shown through asyncUI, posted to the UI side.
        asyncUI(this) {
            showDialog(this@UserEditV2Activity, null, msgStr, ok, okListener, cancel, cancelListener)
        }
    }


    /**
     * super is not called, so the back key cannot close the screen without the confirmation.
     */
    override fun onBackPressed() {
        showBackWarnDialog()
    }

    fun clearBirthday(v: View) {

        //未設定を表す値
        this.birthdayString = "0000-00-00"

        editUserBirthdayEdit.dateFullViewText = ""
        editUserBirthdayClear.visibility = View.GONE
        editUserBirthdayArrow.visibility = View.VISIBLE

    }

    /**
     * Shows a long toast for the first failing rule: an empty name, or one of 16 or more
     * characters.
     */
    private fun validate(): Boolean {
        val name = editUserName.text

        return when {
            TextUtils.isEmpty(name) -> {
                Toast.makeText(this, getStringFromResource(R.string.user_edit_no_name), Toast.LENGTH_LONG).show()
                false
            }
            name.length >= 16 -> {
                Toast.makeText(this, getStringFromResource(R.string.user_edit_name_warn), Toast.LENGTH_LONG).show()
                false
            }
            else -> true
        }
    }

}
