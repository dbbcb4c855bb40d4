/*
 * Runs the screen for registering a new child or editing an existing one, and sends the result to
 * the server. onCreate reads the mode from intent extras. onShow fills the fields, from the local
 * database record in edit mode or from a random placeholder image in new mode. A photo tap passes
 * a permission check and then opens adjustPhoto, whose dialog callback writes a clipped thumbnail
 * and an ".origin" copy of the source. registerChildHandler validates the input, stores the
 * thumbnail and clip JSON under "child_thumb", calls Api.registerChild and navigates on success.
 * Input, photo paths and clip values survive activity recreation through matching Bundle keys in
 * onSaveInstanceState and onRestoreInstanceState.
 */
package jp.co.welvelix.growsnap

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.appsflyer.AppsFlyerLib

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.ChildModel
import jp.co.welvelix.growsnap.common.ConvertRomanAsyncTask
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE
import jp.co.welvelix.growsnap.common.WebViewRequest
import jp.co.welvelix.growsnap.common.asyncTaskThreadPool
import jp.co.welvelix.growsnap.common.checkPermissionReadWriteExternalStorage
import jp.co.welvelix.growsnap.common.getFile
import jp.co.welvelix.growsnap.common.getFileExtension
import jp.co.welvelix.growsnap.common.getMatrix
import jp.co.welvelix.growsnap.common.getSampleSizeBitmap
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.common.isOnlyRoman
import jp.co.welvelix.growsnap.common.saveFile
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.component.ChildImageClipInfo
import jp.co.welvelix.growsnap.component.ChildImageEditDialog
import jp.co.welvelix.growsnap.component.RegexInputFilter
import jp.co.welvelix.growsnap.db.model.ChildData

import kotlinx.android.synthetic.main.activity_child_edit.*

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * 子供の編集画面
 *
 */
class ChildEditActivity(
        /** GalleryActivity内でリストから写真を選択した結果を受け取るリクエストID */
        private val REQUEST_GALLERY_LIST: Int = 1,
        /** GalleryActivity内で選択した写真を編集した結果を受け取るリクエストID */
        private val REQUEST_GALLERY_EDIT: Int = 2
) : BaseActivity() {
    /** 初回登録モード */
    var isInitMode = false
    /** 編集モード */
    var isEdit = false
    /** 登録・編集対象の子供のID */
    private var selectedAccountChildrenId = -1
    /** 登録・編集対象の子供のアカウントアイテム */
    internal val childModel = ChildModel()
    /**
     * 画像クリップ用情報クラス
     */
    var clipInfo: ChildImageClipInfo? = null
    /** 登録・編集対象の子供の写真 */
    var childPhoto: String? = null

    /** 写真未設定時に表示するアセット画像名 **/
    private var insteadImageSrc = ""
    /** 子供の選択中に一時的に画像変化した時のマスク */
    var childMaskPath: String? = null
    /** 子供の選択中に一時的に画像変化した時のマスクの写真名 */
    private var childMaskName: String? = null

    /** activityResultで戻ってき場合 */
    private var isActivityResult = false

    /*** 子供の性別 (初期アクティビティ復元時) */
    private var gender: String? = null
    /*** 子供の生年月日 (初期アクティビティ復元時) */
    private var birthdayString: String? = null
    /** 生年月日入力済フラグ */
    private var isCheckedBirthday: Boolean? = null

    /** 編集元のファイルパス */
    private var editBaseImagePath: String? = null
    /** プロフィール写真のアップロード時のファイル名 */
    var uploadFileName: String? = null

    /** 編集元ベースのファイルパス */
    var originFilePath: String? = null

    /** 写真編集ダイアログが現在開かれているか否か */
    var isShowPhotoDialog = false

    /**
     * The mode comes from intent extras: any "accountChildrenId" other than -1 means edit mode.
     * For example, a missing extra gives -1, so isEdit is false and the screen registers a new
     * child.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_child_edit)

        // This is only the initial value; new-registration mode can force it to true below when
        // the screen is reached from an auth or sign-up flow.
        isInitMode = intent.getBooleanExtra("isInitMode", false)
        selectedAccountChildrenId = intent.getIntExtra("accountChildrenId", -1)
        isEdit = selectedAccountChildrenId != -1

        // 入力監視してボタン活性化
        setTextChangedListener()
        // 誕生日が変更されたら値を保持
        childEditChildBirthdayEdit.dateFullViewAfterChanged = {
            birthdayString = childEditChildBirthdayEdit.selectedValueDateString
            setRegisterButtonEnabled()
        }

        // 編集モード時
        if (isEdit) {
            setupToolbarBackArea()
        // 新規登録モード時
        } else {
            // 子Toolbarのテキストを変更
            childEditToolbar.findViewById<TextView>(R.id.toolbarTitleText).setText(resources.getString(R.string.child_edit_page_title))
            // In new-registration mode the birthday field starts disabled; onShow re-enables it.
            childEditChildBirthdayEdit.dateFullViewEnabled = false

            // Arriving straight from the auth, splash, sign-in or sign-up screens counts as first
            // registration. The toolbar back button is hidden and its confirm handler is not
            // installed, though the system back key still shows the confirm dialog through
            // onBackPressed.
            if (beforeActivityName == InputAuthNumberActivity::class.java.name
                    || beforeActivityName == SplashActivity::class.java.name
                    || beforeActivityName == SignInActivity::class.java.name
                    || beforeActivityName == SignUpActivity::class.java.name) {
                isInitMode = true
                childEditToolbar.findViewById<ImageButton>(R.id.toolbarBackImage).visibility = View.GONE
            } else {
                setupToolbarBackArea()
            }
        }

        // 子供の写真選択をタップ
        childEditChildPhotoArea.setOnClickListener {
            // 登録時
            if (isInitMode) {
                // First registration and edit record separate tap event names so the two flows can
                // be told apart.
                AppsFlyerLib.getInstance().trackEvent(this,"tap_kids_photo_regist",null)
            }
            // 編集時
            else {
                AppsFlyerLib.getInstance().trackEvent(this,"tap_mypage_photo_regist",null)
            }

            // When the check returns false, the editor opens from onRequestPermissionsResult only
            // if MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE is then granted.
            if (checkPermissionReadWriteExternalStorage(this)) {
                adjustPhoto()
            }
        }

        childEditChildName.toTransparent()
        childEditChildNameRoma.toTransparent()
        childEditChildBirthdayEdit.toTransparent()
    }

    /**
     * 子供画像の縮小画像作成。
     */
     private fun resizeChildImage(baseFile: File, saveFile: File, resizeSize: Int = 1232) {
         // Reads the image bounds first, without decoding pixels. getSampleSizeBitmap then returns
         // a bitmap downsampled against resizeSize, getMatrix supplies a transform for the source
         // path, and the transformed copy is written to saveFile as JPEG at quality 90. Exceptions
         // are not caught here: both callers catch them and fall back to a null origin image.
         val tempOptions = BitmapFactory.Options()
         tempOptions.inJustDecodeBounds = true
         BitmapFactory.decodeFile(baseFile.path, tempOptions)
         tempOptions.inJustDecodeBounds = false
         val scale = tempOptions.inSampleSize

         val sampleSizeBitmap = getSampleSizeBitmap(baseFile, resizeSize)

         // 縮小画像生成と保存
         val matrix = getMatrix(baseFile.path)
         // The copy covers the whole sampled bitmap, with the matrix applied and filtering on.
         val resizeBitmap = Bitmap.createBitmap(sampleSizeBitmap, 0, 0, sampleSizeBitmap.width, sampleSizeBitmap.height, matrix, true)
         saveFile.outputStream().use {
            resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) // quality: JPEG品質
            it.close()
         }
     }

    /**
     * jsonデータを取得
     */
    private suspend fun getImageJson(photoStr: String?): ChildImageClipInfo? {
        // Turns the callback-based getFile into a suspend call. Every branch resumes exactly once:
        // a null photo, a missing or empty JSON file and a parse error each give null. Missing
        // keys take defaults of x 0, y 0, scale 1 and rotate 0, so {"x":10,"scale":2} becomes
        // x=10, y=0, scale=2, rotation=0. The "rotate" key matches the one registerChildHandler
        // writes.
        return suspendCoroutine { cont ->
            // 写真無し判定
            if (null == photoStr) {
                cont.resume(null)
            } else {
                getFile("child_thumb", "${photoStr}.json", null) {
                    // A null file and an empty file both collapse to "", which takes the null
                    // branch below.
                    val info = it?.readLines()?.joinToString("") ?: ""

                    if (info != "") {
                        try {
                            val clipInfo = ChildImageClipInfo().apply {
                                JSONObject(info).run {
                                    x = optDouble("x", 0.0).toFloat()
                                    y = optDouble("y", 0.0).toFloat()
                                    scale = optDouble("scale", 1.0).toFloat()
                                    rotation = optDouble("rotate", 0.0).toFloat()
                                }
                            }
                            cont.resume(clipInfo)
                        } catch(e: Exception) {
                            cont.resume(null)
                        }
                    } else {
                        cont.resume(null)
                    }
                }
            }

        }
    }

    // アクティビティ破棄時に呼び出されるメソッド
    override fun onSaveInstanceState(outState: Bundle) {
        // The current EditText and spinner values are first copied into childModel and gender, so
        // the Bundle reflects what is on screen. Every key here must match the one
        // onRestoreInstanceState reads.
        super.onSaveInstanceState(outState)

        // 情報を保存

        saveInputDateTemporary()

        outState.putBoolean("isEdit", isEdit)
        outState.putBoolean("isInitMode", isInitMode)
        outState.putInt("selectedAccountChildrenId", selectedAccountChildrenId)

        outState.putInt("accountChildrenId", childModel.account_children_id)

        outState.putString("childMaskPath", childMaskPath)

        outState.putString("childName", childModel.name)
        outState.putString("childAlphabet", childModel.alphabet)
        outState.putString("childBirthday", birthdayString)
        outState.putString("childGender", gender)

        outState.putString("childPhoto", childPhoto)

        outState.putString("editBaseImagePath", editBaseImagePath)
        outState.putString("uploadFileName", uploadFileName)

        outState.putString("originFilePath", originFilePath)

        // The four clip floats are written together or not at all, which is what the NaN check on
        // restore depends on.
        clipInfo?.let {
            outState.putFloat("clipInfoX", it.x)
            outState.putFloat("clipInfoY", it.y)
            outState.putFloat("clipInfoScale", it.scale)
            outState.putFloat("clipInfoRotation", it.rotation)

        }
        // The key is written only when the flag has been set, so restore can use containsKey to
        // tell "unset" from false.
        isCheckedBirthday?.let { outState.putBoolean("childBirthdayChecked", it) }
    }

    // アクティビティ復帰時に呼び出されるメソッド
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Mirrors onSaveInstanceState key by key and then redraws the birthday field from the
        // restored string.
        super.onRestoreInstanceState(savedInstanceState)
        savedInstanceState?.let {
            isEdit = it.getBoolean("isEdit")
            isInitMode = it.getBoolean("isInitMode")
            selectedAccountChildrenId = it.getInt("selectedAccountChildrenId")

            childModel.account_children_id = it.getInt("accountChildrenId")

            childMaskPath = it.getString("childMaskPath")

            // A missing name becomes "", which onShow reads as "nothing restored" and then falls
            // back to the database value.
            childModel.name = it.getString("childName") ?: ""
            childModel.alphabet = it.getString("childAlphabet") ?: ""
            birthdayString = it.getString("childBirthday")
            gender = it.getString("childGender")
            if (it.containsKey("childBirthdayChecked")) {
                isCheckedBirthday = it.getBoolean("childBirthdayChecked")
            }

            editBaseImagePath = it.getString("editBaseImagePath")
            uploadFileName = it.getString("uploadFileName")
            originFilePath = it.getString("originFilePath")

            // NaN is the "absent" marker. If any of the four floats is missing, clipInfo keeps its
            // current value, which is null on a fresh instance.
            val clipInfoX = it.getFloat("clipInfoX", Float.NaN)
            val clipInfoY = it.getFloat("clipInfoY", Float.NaN)
            val clipInfoScale = it.getFloat("clipInfoScale", Float.NaN)
            val clipInfoRotation = it.getFloat("clipInfoRotation", Float.NaN)
            if (!clipInfoX.isNaN() && !clipInfoY.isNaN() && !clipInfoScale.isNaN() && !clipInfoRotation.isNaN()) {
                clipInfo = ChildImageClipInfo().apply {
                    x = clipInfoX
                    y = clipInfoY
                    scale = clipInfoScale
                    rotation = clipInfoRotation
                }
            }

            childPhoto = it.getString("childPhoto")
        }

        // Runs even when the Bundle is null; in that case it only resets the clear and arrow icons
        // from whatever birthdayString already holds.
        setBirthdayText()
        Log.log("onRestoreInstanceState = $isEdit")
    }

    /**
     * Each call clears the photo state and rebuilds the fields. Edit mode then reloads childPhoto
     * and the thumbnail from the database, while new mode keeps only a clipped image that is
     * already in memory.
     */
    override fun onShow() {
        if (beforeActivityName == InputAuthNumberActivity::class.java.name) {
            asyncUI {
                showDialog(this, null,
                        resources.getString(R.string.child_edit_sign_up_finish_msg),
                        resources.getString(R.string.child_edit_sign_up_finish_ok),
                        DialogInterface.OnClickListener { _, _ ->
                            // OKが押された
                        })
            }
        }
        // 写真情報をリセット
        childPhoto = null
        // editBaseImagePath is set again only when a stored thumbnail is found below. While it
        // stays null, registerChildHandler treats any mask image as new and saves it.
        editBaseImagePath = null

        childEditChildBirthdayEdit.dateFullViewEnabled = true

        // The romaji field accepts only ASCII letters, up to 30 characters, which matches the
        // limit in validate where 31 or more fails.
        childEditChildNameRoma.setInputFilter(arrayOf(
                RegexInputFilter("[A-Za-z]+"),
                InputFilter.LengthFilter(30)
        ))

        // 編集モード時
        if (isEdit) {
            (childEditRegisterButton as Button).apply {
                // In edit mode the save button is usable at once, because the stored record
                // already supplies every field.
                text = resources.getString(R.string.child_edit_save_complete)
                isEnabled = true
            }


            db?.let {
                // The record is looked up by the id from the intent. If db is null or no row
                // matches, the fields stay as they are.
                val childData = ChildData().selectOne(it, selectedAccountChildrenId)

                childData?.let {
                    childPhoto = it.photo

                    childModel.account_children_id = it.accountChildrenId
                    childEditToolbar.findViewById<TextView>(R.id.toolbarTitleText).setText(it.name)

                    // A value in childModel, restored or typed earlier, wins over the stored one;
                    // "" means nothing was restored.
                    childEditChildName.setText(if (childModel.name != "") childModel.name else it.name)
                    childEditChildNameRoma.setText(if (childModel.alphabet != "") childModel.alphabet else it.alphabet)

                    val editBirthday = it.birthday

                    // The stored birthday is used only when nothing was restored. It is formatted
                    // as yyyy-MM-dd, for example "2019-04-01", the shape setBirthdayText splits on
                    // "-".
                    if (birthdayString == null && editBirthday != null) {
                        childEditChildBirthdayEdit.dateFullViewEnabled = true
                        birthdayString = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN).format(editBirthday)
                        setBirthdayText()

                    // 生年月日未設定の表示
                    } else {
                        childEditChildBirthdayClear.visibility = View.GONE
                        childEditChildBirthdayArrow.visibility = View.VISIBLE
                    }

                    // 復元された性別があればそれを優先
                    if (gender != null) {
                        // A restored gender takes precedence. setGenderSpinner rebuilds the
                        // adapter and selects the entry, and setGender selects the same position
                        // again.
                        setGenderSpinner(gender!!.toString())
                        setGender(gender!!.toString())
                    } else {
                        setGenderSpinner(it.gender)
                        setGender(it.gender)
                    }

                    // Activity再構築された場合は復元
                    if (null != childMaskPath) {
                        setChildMaskImage()

                    // 未設定、または画像が無い場合は選択訴求
                    } else if (null == it.photo || "" == it.photo) {
                        setUploadTargetImage()

                        // 画像有り
                    } else {
                        childModel.photo = it.photo

                        // Both editBaseImagePath and childMaskPath point at the stored thumbnail.
                        // registerChildHandler sees them as equal and skips re-saving a photo the
                        // user did not change.
                        getFile("child_thumb", it.photo!!, null) { file ->
                            if (file != null) {
                                editBaseImagePath = file.path // 編集元ファイルパスを保持
                                childMaskPath = file.path // サムネイルパス保持
                                childMaskName = it.photo
                                setChildMaskImage()
                                setRegisterButtonEnabled()
                            }
                        }
                    }

                    // Evaluated right after getFile is called; the callback repeats it once the
                    // thumbnail path is known.
                    setRegisterButtonEnabled()
                }
            }
        // 新規登録モード時
        } else {
            // In new mode, an image clipped earlier is shown if one exists, otherwise a random
            // placeholder.
            if (null == childMaskPath) {
                setUploadTargetImage()
            } else {
                setChildMaskImage()
            }

            // With no restored gender, "N" maps to spinner position 0.
            setGenderSpinner(gender ?: "N")
        }
    }

    /**
     * 画像調整画面を表示する。
     */
    private fun adjustPhoto() {
        // The work directory is cacheDir/child_image, created with mkdir (one level only) when
        // missing. The dialog is configured first; its source image and clip values are then
        // resolved in the background before it is shown.
        val imagePath = "${this.cacheDir.path}${"/child_image"}"
        val workDir: File = File(imagePath).apply {
            if (!this.exists()) this.mkdir()
        }

        val dialog = ChildImageEditDialog(this).apply {
            // Runs when the dialog returns. An uploadFileName already chosen in this session is
            // reused. A new name "c_<epoch ms>.jpg" is made when there is no photo or the original
            // was replaced (time 123456 gives "c_123456.jpg"). Otherwise the existing childPhoto
            // name is kept.
            callback = {
                isShowPhotoDialog = false

                val filename = if (uploadFileName != null) uploadFileName!!
                    else if (childPhoto == null || originImageChaged) "${"c_${Date().time}"}.jpg"
                    else childPhoto!!

                uploadFileName = filename
                launch {
                    // On a clip change, the clip values move to the activity for the JSON written
                    // at registration. The clipped bitmap overwrites the fixed file
                    // child_thumb.jpg, and the UI thread shows it as the mask image.
                    if (clipInfoChanged) {
                        this@ChildEditActivity.clipInfo = clipInfo

                        // サムネイル作成して表示
                        val clipped = clip()
                        val thumbFile = File(workDir, "child_thumb.jpg").apply {
                            this.outputStream().use {
                                clipped.compress(Bitmap.CompressFormat.JPEG, 90, it)
                            }
                        }
                        launchUI {
                            childMaskPath = thumbFile.path
                            setChildMaskImage()
                        }

                    }

                    // A replaced original is copied into "child_thumb" as
                    // "<uploadFileName>.origin", the name adjustPhoto later reads back through
                    // "${childPhoto}.origin". For example, "c_123456.jpg" gives
                    // "c_123456.jpg.origin".
                    if (originImageChaged) {
                        originImage?.let {
                            // Keeping the dialog's file path lets the next adjustPhoto in this
                            // activity reopen the same source without a storage lookup.
                            originFilePath = it.path
                            saveFile(it.path, "child_thumb", "$uploadFileName.origin", true)
                        }
                    }
                }
            }
            // 初期値の設定
            clipInfoChanged
            originImageChaged

            // A newly picked image is downsampled into temp_resize_image in the work directory.
            // Any exception during the resize resolves null.
            originImageResolver = { path, resolve ->
                async {
                    val resize = File(workDir, "temp_resize_image")
                    try {
                        resizeChildImage(File(path), resize, 1232)
                        resolve(resize)
                    } catch (e: Exception) {
                        resolve(null)
                    }
                }
            }
        }

        // The progress indicator stays up while the source image and clip info are resolved, and
        // is hidden just before the dialog is shown.
        showGlobalProgress(true)
        GlobalScope.async {
            // The source is chosen in this order: the origin path from this session, then the
            // saved ".origin" copy of childPhoto, then a resized copy of the stored thumbnail. A
            // photo whose name does not start with "c_" is treated as unset and childPhoto is
            // cleared, so the callback then creates a fresh "c_" name.
            if (null != originFilePath) {
                dialog.originImage = File(originFilePath!!)
            } else if (null != childPhoto) {
                val origin = getFile("child_thumb", "${childPhoto}.origin")
                val temp = File(workDir, "temp_image")

                if (origin != null) {
                    // ベースとなる画像
                    if (childPhoto!!.startsWith("c_")) {
                        // 加工用オリジナル画像があればそれを読み込む
                        dialog.originImage = origin
                    } else {
                        // c_以外は未設定扱いにする
                        dialog.originImage = null
                        childPhoto = null
                    }
                } else {
                    // オリジナルが無い場合はサムネイルを縮小して設定
                    val fileName = ("${childPhoto}")

                    val base = getFile("child_thumb", fileName)
                    if (childPhoto!!.startsWith("c_")) {
                        try {
                            // If the thumbnail lookup returns null, the !! throws inside the try
                            // and the origin falls back to null, the same as a failed resize.
                            resizeChildImage(base!!, temp, 1232)
                            dialog.originImage = temp
                        } catch (e: Exception) {
                            dialog.originImage = null
                        }
                    }
                    else {
                        dialog.originImage = null
                        childPhoto = null
                    }
                }
            }

            // Clip values already held in memory win over the stored JSON, so adjustments not yet
            // registered carry into the reopened dialog.
            val info = if (null != clipInfo) clipInfo
            else getImageJson(childPhoto)
            dialog.clipInfo = info

            // 表示とプログレス制御
            showGlobalProgress(false)

            // The flag stops a second tap from stacking another dialog while one is open; the
            // dialog callback clears it.
            if (!isShowPhotoDialog) {
                isShowPhotoDialog = true
                launchUI {
                    dialog.show()
                }
            }
        }

    }

    /**
     * アップロード訴求用のデフォルト画像をセット。
     */
    private fun setUploadTargetImage() {
        // nextInt(5) + 1 yields 1 to 5, so the asset is one of child_photo_upload1.png to
        // child_photo_upload5.png.
        val i = Random().nextInt(5) + 1
        insteadImageSrc = "child_photo_upload${i}.png"

        upoadTargetRoundImageView.setImageBitmap(
                resources.assets.open(insteadImageSrc).use {
                    return@use BitmapFactory.decodeStream(it)
                }
        )
    }

    /**
     * 子供のデータ登録。
     */
    fun registerChildHandler(view: View?) {
        // validate shows a toast for the first failing rule, and nothing is saved or sent.
        if (!validate())
            return

        // 登録時
        if (isInitMode) {
            AppsFlyerLib.getInstance().trackEvent(this, "tap_kids_regist", null)
        }
        // 編集時
        else {
            AppsFlyerLib.getInstance().trackEvent(this, "tap_mypage_kids_regist", null)
        }

        showGlobalProgress(true)

        // 子供の写真を上げる
        if (childMaskPath != null) {
            // The upload name is uploadFileName if set, otherwise "<epoch ms>.<extension of the
            // mask file>". The image is copied into "child_thumb" only when it differs from the
            // stored thumbnail loaded in onShow. An unchanged photo keeps the childModel.photo set
            // there, and with no mask image the photo is sent as "".
            val originExtension = getFileExtension(childMaskPath!!)
            val imageFileName = if (uploadFileName != null) uploadFileName else "${Date().time}.${originExtension}"
            if (editBaseImagePath == null || editBaseImagePath != childMaskPath) {
                saveFile(childMaskPath!!, "child_thumb", imageFileName!!)
                childModel.photo = imageFileName
            }
        } else {
            childModel.photo = ""
        }

        val name = childEditChildName.text
        val alphabet = childEditChildNameRoma.text

        // Requires an active user; the !! throws if activeUserData is null.
        childModel.account_list_id = activeUserData!!.accountListId
        childModel.name = name
        childModel.alphabet = alphabet
        // A cleared birthday is "" and is sent as such; null is also sent as "".
        childModel.birthday = birthdayString ?: ""

        // Spinner positions map 1 to "M", 2 to "F" and everything else to "N", the inverse of
        // setGenderSpinner.
        when (childEditChildGenderSpinner.selectedItemPosition) {
            1 -> childModel.gender = "M"
            2 -> childModel.gender = "F"
            else -> childModel.gender = "N"
        }

        // Clip values are stored as JSON with the keys x, y, scale and rotate that getImageJson
        // parses. The file is named "<uploadFileName>.json", for example "c_123456.jpg.json",
        // which is what getImageJson finds through "${photo}.json".
        clipInfo?.let {
            val imagePath = "${this.cacheDir.path}${"/child_image"}"
            val workDir: File = File(imagePath).apply {
                if (!this.exists()) this.mkdir()
            }

            val json = JSONObject(hashMapOf(
                    "x" to it.x,
                    "y" to it.y,
                    "scale" to it.scale,
                    "rotate" to it.rotation
            ))

            val file = File(workDir, "child.json").apply {
                this.outputStream().bufferedWriter().use {
                    it.write(json.toString())
                }
            }

            Log.log(json.toString())
            saveFile(file.path, "child_thumb", "${uploadFileName}.json", true)
        }

        // The API call runs off the main thread. Only a "200" code refreshes the child list
        // through the service. Only a successful refresh shows the toast and navigates: history is
        // cleared back to ChildSettingActivity, this screen finishes, and the user goes to
        // MainActivity if they came from there, otherwise to ChildSettingActivity, which receives
        // isInitMode during first registration. Any other result hides the progress and leaves the
        // user on this screen.
        GlobalScope.launch {
            val code = Api.registerChild(childModel)
            showGlobalProgress(false)
            if (code != null && "200" == code.code) {
                GrowsnapApplication.instance.getGrowsnapService()?.setChildList {
                    showGlobalProgress(false)
                    if (it) {
                        val resId = if (isEdit) R.string.child_edit_complete_update
                                    else R.string.child_edit_complete_register
                        Toast.makeText(this@ChildEditActivity, resId, Toast.LENGTH_SHORT).show()

                        clearHistoryStack(ChildSettingActivity::class.java)
                        finish()
                        if (beforeActivityName == MainActivity::class.java.name) {
                            forwardActivity(MainActivity::class.java, false)
                        } else {
                            if (isInitMode) {
                                forwardActivity(ChildSettingActivity::class.java, false, hashMapOf("isInitMode" to true))
                            } else {
                                forwardActivity(ChildSettingActivity::class.java, false)
                            }

                        }
                    }
                }
            }
        }
        Log.log("call registerChildHandler()")

    }

    /**
     * 子供の表示画像をセット。
     */
    internal fun setChildMaskImage() {
        // Does nothing until an image has been chosen; otherwise decodes the file at childMaskPath
        // at full size into the round image view.
        if (null == childMaskPath)
            return

        upoadTargetRoundImageView.apply {
            setImageBitmap(null)
            setImageBitmap(BitmapFactory.decodeFile(childMaskPath))
        }
    }


    /**
     * ギャラリーを表示。
     */
    fun onClickUploadChildImageHandler(view: View) {
        // Typed values and gender are stored before leaving, so they can be written out if the
        // activity is recreated while the gallery is open. The gallery opens in the "signle"
        // select mode under REQUEST_GALLERY_LIST.
        saveInputDateTemporary()
        // ギャラリー画面に移動
        Intent(this, GalleryActivity::class.java)
            .apply { putExtra("image_select_mode", "signle") }
            .also { startActivityForResult(it, REQUEST_GALLERY_LIST) }
    }

    /**
     * Every keystroke in either name field re-runs the warning check.
     */
    private fun setTextChangedListener() {
        val textWatcher = object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // 登録ボタンを活性化 or 非活性化
                setRegisterButtonEnabled()
            }
        }
        childEditChildName.addTextChangedListener(textWatcher)
        childEditChildNameRoma.addTextChangedListener(textWatcher)
        childEditChildBirthdayEdit.setDateFullViewWatcher(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Once a birthday is entered, the clear button replaces the arrow icon.
                childEditChildBirthdayClear.visibility = View.VISIBLE
                childEditChildBirthdayArrow.visibility = View.GONE
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        // 名前欄がフォーカスを外れた場合発火のリスナー追加
        childEditChildName.setEditTextOnFocusChangeListener(View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && TextUtils.isEmpty(childEditChildNameRoma.text)) {

                val text = childEditChildName.text
                showGlobalProgress(true)
                // 読み仮名変換処理実行(API)
                ConvertRomanAsyncTask {
                    showGlobalProgress(false)
                    if (it == null) {
                        Log.log("connection error")
                    } else {
                        childEditChildNameRoma.setText(it)
                    }
                }.executeOnExecutor(
                        asyncTaskThreadPool,
                        "POST",
                        WebViewRequest(this).convertRomanURL,
                        text)
            }
        })
    }

    /**
     * 入力状態に応じて警告表示を設定
     */
    private fun setRegisterButtonEnabled() {
        // Only toggles the warning labels and field backgrounds, using the same thresholds as
        // validate. A name of 1 to 15 characters passes: "Taro" (4) is fine, and 16 characters
        // shows the warning.
        val btnStaticDrawable = resources.getDrawable(R.drawable.round_border_static, null)
        val btnStaticWarnDrawable = resources.getDrawable(R.drawable.round_border_static_warn, null)

        // 名前が入力されているか
        val _childNameText = childEditChildName.text
        val isEnableName = (!TextUtils.isEmpty(_childNameText) && _childNameText.length < 16)

        if (isEnableName) {
            childEditChildNameWarn.visibility = View.GONE
            childEditChildName.setBackground(btnStaticDrawable)
        } else {
            childEditChildNameWarn.visibility = View.VISIBLE
            childEditChildName.setBackground(btnStaticWarnDrawable)
        }

        // ローマ字の読み仮名が入力されているか
        val _childNameRomaText = childEditChildNameRoma.text
        // An empty romaji field, or one of 31 or more characters, shows the warning with its
        // current text. Non-letter input shows the warning with the "invalid" message.
        if (TextUtils.isEmpty(_childNameRomaText) || _childNameRomaText.length >= 31) {
            childEditChildNameRomaWarn.visibility = View.VISIBLE
            childEditChildNameRoma.setBackground(btnStaticWarnDrawable)

        } else if (!isOnlyRoman(_childNameRomaText)) {
            childEditChildNameRomaWarn.visibility = View.VISIBLE
            childEditChildNameRomaWarn.setText(childEditChildNameRomaWarn.resources.getString(R.string.child_edit_child_name_roma_invalid))
            childEditChildName.setBackground(btnStaticWarnDrawable)

        } else {
            childEditChildNameRomaWarn.visibility = View.GONE
            childEditChildNameRoma.setBackground(btnStaticDrawable)
        }
    }

    /**
     * 入力内容を一時保存
     */
    private fun saveInputDateTemporary() {
        // Copies the field text and gender into state kept across recreation. The birthday is not
        // copied here because dateFullViewAfterChanged already keeps birthdayString current.
        childModel.name = childEditChildName.text
        childModel.alphabet = childEditChildNameRoma.text

        when (childEditChildGenderSpinner.selectedItemPosition) {
            1 -> gender = "M"
            2 -> gender = "F"
            else -> gender = "N"
        }
    }

    private fun setBirthdayText() {
        // "2019-04-01" splits into y "2019", m "04" and d "01" for the format string. Null, or the
        // "" left by clearBirthday (which splits to [""], size 1), shows the arrow instead.
        val dateArray = birthdayString?.split("-")
        if (dateArray != null && dateArray.size > 1) {
            val y = dateArray[0]

            val m = dateArray[1]
            val d = dateArray[2]

            val dateText = resources.getString(R.string.child_edit_child_birthday_format, y, m, d)
            childEditChildBirthdayEdit.dateFullViewText = dateText
            childEditChildBirthdayClear.visibility = View.VISIBLE
            childEditChildBirthdayArrow.visibility = View.GONE
        } else {
            childEditChildBirthdayClear.visibility = View.GONE
            childEditChildBirthdayArrow.visibility = View.VISIBLE
        }
    }

    /**
     * 性別のセレクトボックスを表示
     */
    private fun setGenderSpinner(gender: String) {
        // The adapter is rebuilt from R.array.child_edit_genders on each call. "M" selects 1, "F"
        // selects 2 and anything else selects 0, so the array order must match
        // registerChildHandler's mapping.
        var genderValue = 0
        when (gender) {
            "M" -> genderValue = 1
            "F" -> genderValue = 2
            else -> genderValue = 0
        }

        ArrayAdapter.createFromResource(
                this,
                R.array.child_edit_genders,
                android.R.layout.simple_spinner_item
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            // Apply the adapter to the spinner
            childEditChildGenderSpinner.adapter = adapter
        }
        childEditChildGenderSpinner.setSelection(genderValue)
    }

    /**
     * Selects the same position as setGenderSpinner without rebuilding the adapter.
     */
    private fun setGender(gender: String) {
        var genderValue = 0
        when (gender) {
            "M" -> genderValue = 1
            "F" -> genderValue = 2
            else -> genderValue = 0
        }

        childEditChildGenderSpinner.setSelection(genderValue)
    }

    /**
     * ツールバーの戻るボタン領域をタップで戻る確認ダイアログを表示
     */
    private fun setupToolbarBackArea() {
        // ToolbarのBackエリア設定
        childEditToolbar.findViewById<TextView>(R.id.toolbarBackText).setText(resources.getString(R.string.child_edit_page_back))
        // A toolbar back tap goes through the same confirm dialog as the system back key.
        childEditToolbar.findViewById<LinearLayout>(R.id.toolbarBackArea).setOnClickListener {
            showBackWarnDialog()
        }
    }

    /**
     * 戻るボタン押下時に表示するダイアログ
     */
    private fun showBackWarnDialog() {
        // Confirming discards the input and navigates the same way as a successful registration.
        val onClickBackFunction = DialogInterface.OnClickListener { _, _ ->
            clearHistoryStack(ChildSettingActivity::class.java)
            finish()
            if (beforeActivityName == MainActivity::class.java.name) {
                forwardActivity(MainActivity::class.java, false)
            } else {
                if (isInitMode) {
                    forwardActivity(ChildSettingActivity::class.java, false, hashMapOf("isInitMode" to true))
                } else {
                    forwardActivity(ChildSettingActivity::class.java, false)
                }
            }
        }

        asyncUI {
            showDialog(this, null,
                    resources.getString(R.string.child_edit_back_confirm_dialog_msg),
                    resources.getString(R.string.child_edit_back_confirm_dialog_ok),
                    onClickBackFunction,
                    resources.getString(R.string.child_edit_back_confirm_dialog_cancel),
                    DialogInterface.OnClickListener { _, _ -> /** NOP */ })
        }
    }

    /**
     * 戻るボタン押下時の処理
     */
    override fun onBackPressed() {
        showBackWarnDialog()
    }

    /**
     * 生年月日をクリア
     */
    fun clearBirthday(view: View) {
        // Sets "" instead of null, so registerChildHandler sends an empty birthday and onShow does
        // not reload the stored one.
        birthdayString = ""
        childEditChildBirthdayEdit.dateFullViewText = ""
        childEditChildBirthdayClear.visibility = View.GONE
        childEditChildBirthdayArrow.visibility = View.VISIBLE
    }

    fun createImageJson() {
    }

    /**
     * 入力チェック
     */
    private fun validate(): Boolean {
        // The checks run in order: name empty, name 16 or more characters, romaji empty, romaji 31
        // or more characters, then non-letter romaji. The first failure shows a long toast and
        // returns false; for example, a 16-character name stops at the second check.
        val childName = childEditChildName.text
        val childNameRoma = childEditChildNameRoma.text

        when {
            // 名前が入力されていない
            TextUtils.isEmpty(childName) -> {
                Toast.makeText(this, getStringFromResource(R.string.child_edit_child_no_name), Toast.LENGTH_LONG).show()
                return false
            }
            // 名前が15文字を超えている
            childName.length >= 16 -> {
                Toast.makeText(this, getStringFromResource(R.string.child_edit_child_name_warn), Toast.LENGTH_LONG).show()
                return false
            }
            // ローマ字読み仮名が入力されていない
            TextUtils.isEmpty(childNameRoma) -> {
                Toast.makeText(this, getStringFromResource(R.string.child_edit_child_no_name_roma), Toast.LENGTH_LONG).show()
                return false
            }
            // 文字数が30文字を超えている
            childNameRoma.length >= 31 -> {
                Toast.makeText(this, getStringFromResource(R.string.child_edit_child_name_roma_warn), Toast.LENGTH_LONG).show()
                return false
            }
            // 英字以外が使用されている
            !isOnlyRoman(childNameRoma) -> {
                Toast.makeText(this, getStringFromResource(R.string.child_edit_child_name_roma_invalid), Toast.LENGTH_LONG).show()
                return false
            }
            else -> return true
        }
    }

    /**
     * パーミッション結果を処理。
     *
     * @param requestCode 要求ID
     * @param permissions パーミッション配列
     * @param grantResults 許可/不許可配列
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // grantResults[0]にはPERMISSION_GRANTED、またはPERMISSION_DENIEDが入っている
        when {
            // An empty result array, as when the request is interrupted, is reported as denied.
            // For the storage request only the first result is checked, and a grant opens the
            // photo editor directly.
            grantResults.isEmpty() -> {
                Toast.makeText(this, resources.getString(R.string.splash_permission_denied), Toast.LENGTH_SHORT).show()
            }
            requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE -> {
                when {
                    grantResults[0] != PackageManager.PERMISSION_GRANTED -> {
                        Toast.makeText(this, resources.getString(R.string.splash_permission_denied), Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        adjustPhoto()
                    }
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }


}
