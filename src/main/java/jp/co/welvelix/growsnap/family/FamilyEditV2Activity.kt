/*
 * Provides the screen for adding a family member entry or editing an existing one: display name,
 * romanized name, birthday, gender, relationship, a children flag and a cropped photo. The
 * "accountTagId" extra picks the mode, and onShow fills the fields, taking the stored tag from
 * tagDao in edit mode and preferring values already restored from the instance-state bundle. The
 * photo path runs from a permission check through adjustPhoto to ChildImageEditDialog, and
 * tagMaskPath ends up holding the cropped file. registerFamilyHandler validates the input, stores
 * the image and clip JSON under "child_thumb", copies every field into tagModel and then launches
 * registerFamilyHandlerCoroutine. saveInputDateTemporary must run before the bundle is written so
 * that typed values and spinner positions survive recreation.
 */
package jp.co.welvelix.growsnap.family

import android.app.Activity
import android.content.DialogInterface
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
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.appsflyer.AppsFlyerLib

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

import jp.co.welvelix.growsnap.BaseActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.model.TagModel
import jp.co.welvelix.growsnap.asyncUI
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.checkPermissionReadWriteExternalStorage
import jp.co.welvelix.growsnap.common.getFile
import jp.co.welvelix.growsnap.common.getFileExtension
import jp.co.welvelix.growsnap.common.getMatrix
import jp.co.welvelix.growsnap.common.getSampleSizeBitmap
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.common.isOnlyRoman
import jp.co.welvelix.growsnap.common.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE
import jp.co.welvelix.growsnap.common.saveFile
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.component.ChildImageClipInfo
import jp.co.welvelix.growsnap.component.ChildImageEditDialog
import jp.co.welvelix.growsnap.component.DateSelectorView
import jp.co.welvelix.growsnap.component.EllipsisEditTextView
import jp.co.welvelix.growsnap.component.RegexInputFilter
import jp.co.welvelix.growsnap.utils.appComponent

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Fields marked internal are visible across the module, so the listener and action objects that
 * are built with this activity as an argument can read and change them.
 */
class FamilyEditV2Activity : BaseActivity() {

    /**
     * Derived only from selectedAccountTagId (see onCreate) and then carried through the saved
     * bundle.
     */
    internal var isEdit :Boolean = false // 編集か否か

    internal val tagModel:TagModel = TagModel() // 入力内容を保存するモデル

    /**
     * A value of -1 means a new registration, and any other value is the key looked up in
     * tagDao().select in onShow.
     */
    internal var selectedAccountTagId:Int = -1 // 選択したen_account_tagのID

    /**
     * Set to the stored photo name only when onShow finds the stored thumbnail file.
     */
    private var tagMaskName:String? = null

    // 写真の未設定の場合に表示する画像のファイル名
    private var insteadImageSrc:String = ""

    // 生年月日
    private var birthdayString:String? = null
    /**
     * Written to the bundle only when non-null and read back only if the key exists, so a null
     * value stays null after recreation.
     */
    private var isCheckedBirthday:Boolean? = null

    /**
     * Gender as a spinner position. In edit mode a value of 0 counts as not chosen, so onShow uses
     * the stored gender in its place.
     */
    private var gender:Int = 0
    /**
     * A spinner index, not a relationship value; getRelationshipValue and getRelationshipKey
     * convert between the two forms.
     */
    private var relationship:Int = 0

    /**
     * A null value means no photo, and registration then sends an empty photo name.
     */
    internal var tagMaskPath:String? = null  // マスクをかぶった画像のファイルパス

    /**
     * Crop position, scale and rotation, written as JSON next to the uploaded image when
     * registering.
     */
    internal var clipInfo: ChildImageClipInfo? = null

    /**
     * 編集ベース画像として設定済みのファイルパス
     */
    private var editBaseImagePath:String? = null

    internal var originFilePath:String? = null // 元画像ファイルのパス

    /**
     * When null, registerFamilyHandler builds an image name from the current time in milliseconds.
     * The clip JSON, however, is named after this field itself.
     */
    internal var uploadFileName:String? = null // アップロード画像のファイル名

    /**
     * Photo name of the stored tag. onShow clears it first and then sets it again from the
     * database row.
     */
    internal var tagPhoto:String? = null

    internal var isShowPhotoDialog = false

    /**
     * Reads the mode from the intent, wires the field listeners and click handlers, and sets up
     * the toolbar. Loading the stored data is left to onShow.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_edit_v2)

        selectedAccountTagId = intent.getIntExtra("accountTagId", -1)
        // A missing extra gives the default -1, which means a new registration.
        isEdit = (selectedAccountTagId != -1)

        // タイトル名
        this.findViewById<View>(R.id.familyEditToolBar)
            .findViewById<TextView>(R.id.toolbarTitleText)
            .text = resources.getString(R.string.family_edit_title)


        // 入力変更監視
        setTextChangedListener()

        // 生年月日のピッカーリスナーをセット
        this.findViewById<DateSelectorView>(R.id.editFamilyBirthdayEdit)
            .dateFullViewAfterChanged = {
                birthdayString = this.findViewById<DateSelectorView>(R.id.editFamilyBirthdayEdit)
                    .selectedValueDateString
                setRegisterButtonEnabled()
            }

        // 新規か編集かによって表示変更

        if (isEdit) {
            // 編集時
            this.setupToolbarBackArea()

        } else {
            // 新規登録時
            this.findViewById<DateSelectorView>(R.id.editFamilyBirthdayEdit)
                .dateFullViewEnabled = false
            // Both modes show the close icon and the discard dialog. New registration also keeps
            // the date view disabled until onShow turns it on again.
            this.setupToolbarBackArea()
        }

        // 写真選択エリアタップリスナー
        this.findViewById<LinearLayout>(R.id.editFamilyPhotoArea).setOnClickListener {
            // Analytics event sent on every tap, even when the storage permission is missing.
            AppsFlyerLib.getInstance().trackEvent(this, "tap_mypage_photo_regist", null)
            // If the check fails, adjustPhoto is reached later from onRequestPermissionsResult,
            // once MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE is granted.
            if (checkPermissionReadWriteExternalStorage(this)) {
                this.adjustPhoto()
            }
        }

        // 更新リスナー
        findViewById<Button>(R.id.familyEditRegisterButton).setOnClickListener(ChildrenCheckClickListener(this))

        // 変換中状態解除
        this.findViewById<EllipsisEditTextView>(R.id.editFamilyName).toTransparent()
        this.findViewById<EllipsisEditTextView>(R.id.editFamilyNameRoma).toTransparent()
        this.findViewById<DateSelectorView>(R.id.editFamilyBirthdayEdit).toTransparent()
    }

    /**
     * 加工する写真の選択及びトリミングまでを実施する処理
     */
    private fun adjustPhoto(){
        val imageDir = File(this.cacheDir.path + "/child_image")
        // mkdir creates only this last level, which is enough because cacheDir already exists.
        if(!imageDir.exists()) imageDir.mkdir()
        val childImageEditDialog = ChildImageEditDialog(this)
        childImageEditDialog.apply{
            callback = AdjustPhotoAction(this@FamilyEditV2Activity, childImageEditDialog, imageDir)
            clipInfoChanged
            originImageChaged
            originImageResolver = ResizeChildImageAction(this@FamilyEditV2Activity, imageDir)
        }
        // The progress indicator is shown here, but the Deferred from async is not kept, so
        // nothing in this method waits for it or hides the indicator.
        this.showGlobalProgress(true)
        // 画像加工の前段階処理/現在表示中の子情報を保管しておく
        GlobalScope.async { loadAdjustPhotoState(this@FamilyEditV2Activity, childImageEditDialog, imageDir) }
    }

    /**
     * Continues the photo flow once storage access is granted; every denial shows a short toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        val permissionDenied = {Toast.makeText(this, resources.getString(R.string.splash_permission_denied), Toast.LENGTH_SHORT).show()
            Unit}

        // An empty result array is treated as a denial for any request code and returns before
        // super is called.
        if(grantResults.isEmpty()) {
            permissionDenied()
            return
        }

        if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            // 画像選択許可の場合
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // 許可されなかった場合
                permissionDenied.invoke()
            } else {
                // 許可された場合、引き続きの処理
                this.adjustPhoto()
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * 子供画像リサイズ
     *
     * @param baseFile 切り抜き時画像ファイル
     * @param saveFile リサイズ後ファイル
     * @param resizeSize 画像サイズ(デフォルト:1232)
     */
    internal fun resizeChildImage(baseFile:File, saveFile:File,  resizeSize:Int = 1232){

        // 画像リサイズそのものの実行
        val imageOpts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(baseFile.path, imageOpts)
        imageOpts.inJustDecodeBounds = false
        val displayScale = imageOpts.inSampleSize
        val displayBitmap = getSampleSizeBitmap(baseFile, resizeSize)

        val imagePath = baseFile.path
        val matrix = getMatrix(imagePath)

        // The filter flag smooths the result when the matrix scales or rotates; the source area is
        // the whole bitmap.
        val displayRotateBitmap = Bitmap.createBitmap(displayBitmap,  0, 0, displayBitmap.width, displayBitmap.height, matrix, true)

        // 画像保存
        saveFile.outputStream().use {displayRotateBitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)}
    }

    /**
     * 画像の位置情報データが必要な場合
     *
     * @param photoStr photo名
     * @return 画像の切り抜き情報
     */
    internal suspend fun getImageJson(photoStr:String?):ChildImageClipInfo? = suspendCoroutine {
        if(photoStr == null){
            it.resume(null)
        }else{
                // 画像の位置情報取得
                getFile("child_thumb", "$photoStr.json") { file -> ReadClipInfoCallback(it)(file) }
        }
    }

    /**
     * Copies the on-screen input into the fields before writing them all to the bundle, under the
     * keys that onRestoreInstanceState reads.
     */
    override fun onSaveInstanceState(outState: Bundle) {

        super.onSaveInstanceState(outState)
        // Without this step, typed names and spinner positions that were never copied into
        // tagModel or the fields would be lost on recreation.
        this.saveInputDateTemporary()
        outState?.let {

            it.putBoolean("isEdit", isEdit)
            it.putInt("selectedAccountTagId", selectedAccountTagId)

            // The key name differs from the field name; onRestoreInstanceState reads the same
            // "accountChildrenId" key back into tagModel.accountTagId.
            it.putInt("accountChildrenId", tagModel.accountTagId)

            it.putString("tagMaskPath", tagMaskPath)

            it.putString("familyName", tagModel.name)
            it.putString("familyAlphabet", tagModel.alphabet)

            it.putString("familyBirthday", birthdayString)
            it.putInt("familyGender",gender)
            it.putInt("tagRelationship", relationship)

            it.putString("tagPhoto", tagPhoto)

            it.putString("editBaseImagePath", editBaseImagePath)
            it.putString("uploadFileName", uploadFileName)
            it.putString("originFilePath", originFilePath)
            // The four clip values are written only together, and the restore step rebuilds
            // clipInfo only when all four are present.
            clipInfo?.let {
                it.apply {
                    outState.putFloat("clipInfoX",x)
                    outState.putFloat("clipInfoY",y)
                    outState.putFloat("clipInfoScale",scale)
                    outState.putFloat("clipInfoRotation",rotation)
                }
            }

            isCheckedBirthday?.also { checkedBirthday ->
                it.putBoolean("familyBirthdayChecked", checkedBirthday)
            }


        }

    }

    /**
     * Reads back the keys written in onSaveInstanceState. Missing ints give 0, missing booleans
     * give false and missing strings give null, apart from the two names, which default to "".
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {

        super.onRestoreInstanceState(savedInstanceState)

        savedInstanceState?.let {
            // 復旧
            this.isEdit = it.getBoolean("isEdit")
            selectedAccountTagId = it.getInt("selectedAccountTagId")

            tagModel.apply {
                accountTagId = it.getInt("accountChildrenId")
            }

            tagMaskPath = it.getString("tagMaskPath")

            // The "" default matters because onShow falls back to the stored name only when
            // tagModel.name equals "".
            tagModel.name = it.getString("familyName", "")
            tagModel.alphabet = it.getString("familyAlphabet", "")

            birthdayString = it.getString("familyBirthday")
            gender = it.getInt("familyGender")
            relationship = it.getInt("tagRelationship")

            if(it.containsKey("familyBirthdayChecked"))
                isCheckedBirthday = it.getBoolean("familyBirthdayChecked")

            editBaseImagePath = it.getString("editBaseImagePath")

            uploadFileName = it.getString("uploadFileName")

            originFilePath = it.getString("originFilePath")

            // NaN marks a missing key, so a partial set of clip values never produces a
            // half-filled ChildImageClipInfo.
            val x = it.getFloat("clipInfoX", Float.NaN)
            val y = it.getFloat("clipInfoY", Float.NaN)
            val scale = it.getFloat("clipInfoScale", Float.NaN)
            val rotation = it.getFloat("clipInfoRotation", Float.NaN)

            if(!x.isNaN() && !y.isNaN() && !scale.isNaN() && !rotation.isNaN()) {
                clipInfo = ChildImageClipInfo()
                clipInfo?.apply {
                    this.x = x
                    this.y = y
                    this.scale = scale
                    this.rotation = rotation
                }
            }

            tagPhoto = it.getString("tagPhoto")
         }

        // Redraws the birthday text, the clear button and the arrow from the restored string.
        this.setBirthdayText()

        Log.log("onRestoreInstanceState = $isEdit")
    }

    /**
     * Enables the inputs, then fills them. Edit mode merges the database row with any restored
     * state; new registration keeps whatever is already selected.
     */
    override fun onShow() {

        // Reset so that they are derived again from the stored row in this pass.
        tagPhoto = null
        editBaseImagePath = null

        this.findViewById<DateSelectorView>(R.id.editFamilyBirthdayEdit).dateFullViewEnabled = true

        // ローマ字名の入力制御
        findViewById<EllipsisEditTextView>(R.id.editFamilyNameRoma).setInputFilter(
            arrayOf(RegexInputFilter("[A-Za-z]+"),
                InputFilter.LengthFilter(30)))

        // 該当子供アカウントタグの取得
        if (isEdit) {

            //編集時の処理
            findViewById<Button>(R.id.familyEditRegisterButton).isEnabled = true

            // Without a stored row the method returns here, leaving the fields as they are and the
            // register button enabled.
            val data = appComponent().tagDao().select(selectedAccountTagId) ?: return

            tagPhoto = data.photo
            tagModel.accountTagId = data.accountTagId
            this.findViewById<EllipsisEditTextView>(R.id.editFamilyName)
                .text = if(tagModel.name != "") tagModel.name else data.name
            tagModel.lastName = data.lastName
            tagModel.firstName = data.firstName
            this.findViewById<EllipsisEditTextView>(R.id.editFamilyNameRoma).text = if(tagModel.alphabet != "") tagModel.alphabet else data.alphabet
            val birthday = data.birthday
            // The stored birthday is used only when none is set yet. After clearBirthday the
            // string is "0000-00-00", not null, so a cleared birthday is not refilled.
            if (birthdayString == null && birthday != null) {

                this.findViewById<DateSelectorView>(R.id.editFamilyBirthdayEdit).dateFullViewEnabled = true

                // 日付を取得
                val now = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN).format(birthday)
                birthdayString = now
                setBirthdayText()

            } else {

                // クリアボタン非表示
                this.findViewById<LinearLayout>(R.id.editFamilyBirthdayClear).visibility = View.GONE
                // 矢印を表示
                this.findViewById<ImageView>(R.id.editFamilyBirthdayArrow).visibility = View.VISIBLE
            }

            // 性別設定
            when (gender) {
                // 0 means no restored choice, so the stored gender is used; any other restored
                // position is kept.
                0 -> {
                    setGenderSpinner(data.gender)
                    setGender(data.gender)
                }
                else -> {
                    setGenderSpinner(gender)
                    setGender(gender)
                }
            }

            // 家族チェック
            val childrenFlg = data.childrenFlg
            // The stored flag is 1 for checked; any other value leaves the box unchecked.
            this.findViewById<CheckBox>(R.id.familyEditChildrenCheckBox).isChecked = childrenFlg == 1

            // 続柄
            when(relationship){
                // The stored relationship is a value, not a position. getRelationshipKey turns it
                // into the spinner index, for example the value found at array index 2 gives
                // position 2.
                0-> {
                    val relation = getRelationshipKey(data.relationship)
                    setRelationshipSpinner(relation)
                    setRelationship(relation)
                }
                else->{
                    setRelationshipSpinner(relationship)
                    setRelationship(relationship)
                }
            }

            // 子供画像の設定
            when{
                // A crop already made or restored in this session takes priority over the stored
                // photo.
                tagMaskPath != null -> {
                    // 画像更新
                    this.setChildMaskImage()
                }
                // getFile answers through a callback, so the image, both paths and the button
                // state are set only once the thumbnail is found. Setting editBaseImagePath equal
                // to tagMaskPath marks the image as unchanged.
                data.photo != "" -> {
                    tagModel.photo = data.photo
                    // 写真切り抜き情報を持っている場合は、切り抜いたあとの画像を取得
                    getFile("child_thumb", data.photo){
                        if (it != null) {
                            editBaseImagePath = it.path
                            tagMaskPath = it.path
                            tagMaskName = data.photo

                            // 画像設定
                            this.setChildMaskImage()

                            this.setRegisterButtonEnabled()
                        }
                    }

                }
                else -> {
                    // 子供画像を未設定の場合
                    this.setUploadTargetImage()
                }
            }
            // Runs once more for the fields set above; the photo callback may call it again later.
            this.setRegisterButtonEnabled()

        } else {
            //新規登録時の処理
            if(tagMaskPath == null){
                // 子供画像を未設定の場合
                this.setUploadTargetImage()
            }else{
                this.setChildMaskImage()
            }

            // 性別選択のスピナーを作成
            // New registrations keep the current or restored entries, else the first.
            val genderSpinner = findViewById<Spinner>(R.id.editFamilyGenderSpinner)
            val relationshipSpinner = findViewById<Spinner>(R.id.familyEditRelationship)
            // A spinner that already has an adapter keeps its current position; otherwise the
            // restored or default value is used.
            setGenderSpinner(if (genderSpinner.adapter != null) genderSpinner.selectedItemPosition else gender)
            setRelationshipSpinner(if (relationshipSpinner.adapter != null) relationshipSpinner.selectedItemPosition else relationship)

        }
    }

    /**
     * 子供画像を未設定の場合
     */
    private fun setUploadTargetImage(){

        // 未設定の場合は、ランダムで画像を設定する
        val randomNum =  Random().nextInt(5) + 1
        insteadImageSrc = "child_photo_upload${randomNum}.png"

        val childImage: ImageView = findViewById(R.id.upoadTargetRoundImageView)
        // use closes the asset stream once it is decoded.
        childImage.setImageBitmap(resources.assets.open(insteadImageSrc).use { BitmapFactory.decodeStream(it) })

    }


    /**
     * 子供情報を登録
     */
    internal fun registerFamilyHandler(){

        // 入力チェック
        if (!validate()) return

        AppsFlyerLib.getInstance().trackEvent(this, "tap_mypage_kids_regist", null)

        // 処理中
        this.showGlobalProgress(true)

        // With no cropped image, the photo name is sent as "".
        tagMaskPath?.also { cutFilePath ->

            val extension = getFileExtension(cutFilePath)

            // The fallback name is the current time in milliseconds plus the cut file's extension.
            val uploadFileName = this.uploadFileName ?: "${Date().time}.$extension"

            // also returns its receiver, so the run block below handles only the case where
            // editBaseImagePath is null. When the path equals tagMaskPath, tagModel.photo keeps
            // the name set in onShow and nothing is saved.
            editBaseImagePath?.also {
                if (it != tagMaskPath) {
                    // 画像を保存
                    saveFile(cutFilePath, "child_thumb", uploadFileName)
                    tagModel.photo = uploadFileName
                }
            } ?: kotlin.run {
                // 画像を保存
                saveFile(cutFilePath, "child_thumb", uploadFileName)
                tagModel.photo = uploadFileName
            }

        }?: run{
            tagModel.photo = ""
        }
        this.findViewById<EllipsisEditTextView>(R.id.editFamilyName).apply {
            tagModel.name =  this.text
        }
        this.findViewById<EllipsisEditTextView>(R.id.editFamilyNameRoma).apply {
            tagModel.alphabet =  this.text
        }
        // Throws if activeUserData is null; the account list id comes from it.
        tagModel.accountListId = activeUserData!!.accountListId
        tagModel.hash = GrowsnapApplication.instance.hash

        tagModel.birthday = birthdayString ?: "0000-00-00"
        // Gender is sent as the spinner position itself, while relationship is mapped from index
        // to value.
        tagModel.gender = findViewById<Spinner>(R.id.editFamilyGenderSpinner).selectedItemPosition
        val relationKey = findViewById<Spinner>(R.id.familyEditRelationship).selectedItemPosition
        tagModel.relationship = this.getRelationshipValue(relationKey)
        tagModel.type = 1
        tagModel.childrenFlg = if(this.findViewById<CheckBox>(R.id.familyEditChildrenCheckBox).isChecked) 1 else 0
        // 子供画像の元画像位置データをjson保存（元画像の位置を再度ロードしたい時にextra jsonとして保存）
        clipInfo?.let { info ->
            File(cacheDir.path + "/child_image")
                .also{ if(!it.exists()) it.mkdir()}
                .let{
                    // JSON keys are x, y, scale and rotate. The key for rotation differs from the
                    // property name.
                    val data = hashMapOf("x" to info.x, "y" to info.y, "scale" to info.scale, "rotate" to info.rotation)
                    val json = JSONObject(data as Map<*, *>)

                    // The JSON is written first to child_image/child.json in the cache; saveFile
                    // then stores it under child_thumb.
                    File(it, "child.json").also {
                        it.outputStream().writer().buffered().use{
                            it.write(json.toString())
                        }
                        Log.log(json.toString())
                        // ファイルを保存
                        saveFile(it.path, "child_thumb", "${this.uploadFileName}.json", true)
                    }
                }

        }

        // 子供情報を登録
        GlobalScope.launch{this@FamilyEditV2Activity.registerFamilyHandlerCoroutine()}

        Log.log("call registerFamilyHandler()")

    }

    /**
     * 子供の画像をマスク画像で更新
     */
    internal fun setChildMaskImage(){
        if (tagMaskPath == null) return
        // 画像更新
        val childImage: ImageView = findViewById(R.id.upoadTargetRoundImageView)
        childImage.setImageBitmap(null)
        childImage.setImageBitmap(BitmapFactory.decodeFile(tagMaskPath))
    }

    /**
     * 各Editの変更を監視するwatcher
     *
     * @return なし
     */
    private fun setTextChangedListener(){

        val mTextWatcher = object:TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // 登録ボタンの活性状態を設定
                this@FamilyEditV2Activity.setRegisterButtonEnabled()
            }

        }

        this.findViewById<EllipsisEditTextView>(R.id.editFamilyName).addTextChangedListener(mTextWatcher)
        this.findViewById<EllipsisEditTextView>(R.id.editFamilyNameRoma).addTextChangedListener(mTextWatcher)

        this.findViewById<DateSelectorView>(R.id.editFamilyBirthdayEdit).setDateFullViewWatcher(object :
            TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // クリアボタン表示して
                this@FamilyEditV2Activity.findViewById<LinearLayout>(R.id.editFamilyBirthdayClear)
                    .visibility = View.VISIBLE
                // 矢印を非表示
                this@FamilyEditV2Activity.findViewById<ImageView>(R.id.editFamilyBirthdayArrow)
                    .visibility = View.GONE
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        this.findViewById<EllipsisEditTextView>(R.id.editFamilyName)
            .setEditTextOnFocusChangeListener(SetTextChangedFocusListener(this))
    }

    /**
     * 登録ボタンを活性化
     *
     * @return なし
     */
    private fun setRegisterButtonEnabled(){

        // 背景設定
        val borderStatic = resources.getDrawable(R.drawable.round_border_static, null)
        val borderStaticWarn = resources.getDrawable(R.drawable.round_border_static_warn, null)

        // かな名入力チェック
        var name = findViewById<EllipsisEditTextView>(R.id.editFamilyName).text
        // TextUtils.isEmpty is true for null, so the length check is reached only with non-null
        // text.
        var nameValid = (!TextUtils.isEmpty(name) && name?.let{ it.length < 16} ?: false )
        this.findViewById<TextView>(R.id.editFamilyNameWarn)
            .visibility = if(nameValid) View.GONE else View.VISIBLE

        findViewById<EllipsisEditTextView>(R.id.editFamilyName).background =
                if(nameValid) borderStatic else borderStaticWarn

        // ローマ字名入力チェック
        var alphabet = findViewById<EllipsisEditTextView>(R.id.editFamilyNameRoma).text
        // The !! follows the isEmpty check, which short-circuits on null.
        var alphabetValid = (!TextUtils.isEmpty(alphabet) && alphabet!!.length < 31)
        findViewById<TextView>(R.id.editFamilyNameRomaWarn).apply {
            // A romanized name of valid length that fails isOnlyRoman gets its own message in
            // place of the length warning.
            if(alphabetValid && !isOnlyRoman(alphabet)) {
                visibility = View.VISIBLE
                text = resources.getString(R.string.family_edit_name_roma_invalid)
                this@FamilyEditV2Activity.findViewById<EllipsisEditTextView>(R.id.editFamilyNameRoma).background =
                        borderStaticWarn
            } else {
                visibility = if(alphabetValid) View.GONE else View.VISIBLE
                this@FamilyEditV2Activity.findViewById<EllipsisEditTextView>(R.id.editFamilyNameRoma).background =
                    if(alphabetValid) borderStatic else borderStaticWarn
            }
        }

    }

    /**
     * ユーザが編集・選択した内容を保存
     */
    private fun saveInputDateTemporary(){

        tagModel.name = findViewById<EllipsisEditTextView>(R.id.editFamilyName).text //名前
        tagModel.alphabet = findViewById<EllipsisEditTextView>(R.id.editFamilyNameRoma).text //名前ローマ字名

        this.gender = this.findViewById<Spinner>(R.id.editFamilyGenderSpinner).selectedItemPosition //性別
        this.relationship = this.findViewById<Spinner>(R.id.familyEditRelationship).selectedItemPosition
    }

    /**
     * 生年月日日付をテキスト出力に代入
     *
     * @return なし
     */
    private fun setBirthdayText(){

        val yyyymmdd = birthdayString?.split("-")

        // Null, or a string without "-" such as "", counts as unset; for example "" splits into
        // one part.
        if (yyyymmdd == null || yyyymmdd.count() <= 1){
            // クリアボタン非表示して
            this.findViewById<LinearLayout>(R.id.editFamilyBirthdayClear).visibility = View.GONE
            // 矢印を表示
            this.findViewById<ImageView>(R.id.editFamilyBirthdayArrow).visibility = View.VISIBLE
            return
        }

        // Expects three parts, year, month and day, as produced by the yyyy-MM-dd format.
        val (year, month, day) = yyyymmdd
        this.findViewById<DateSelectorView>(R.id.editFamilyBirthdayEdit)
            .dateFullViewText = resources.getString(R.string.family_edit_birthday_format, year, month, day)

        // クリアボタン表示して
        this.findViewById<LinearLayout>(R.id.editFamilyBirthdayClear).visibility = View.VISIBLE
        // 矢印を非表示
        this.findViewById<ImageView>(R.id.editFamilyBirthdayArrow).visibility = View.GONE

    }

    /**
     * 性別の選択スピナーを作成
     * @param strGenderValue setして表示させる性別の値
     */
    private fun setGenderSpinner(strGenderValue:Int){

        val adapter = ArrayAdapter.createFromResource(this,
                R.array.child_edit_genders,
                android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        this.findViewById<Spinner>(R.id.editFamilyGenderSpinner).adapter = adapter
        this.findViewById<Spinner>(R.id.editFamilyGenderSpinner).setSelection(strGenderValue)

    }

    private fun setGender(gender:Int){
        this.findViewById<Spinner>(R.id.editFamilyGenderSpinner).setSelection(gender)
    }

    /**
     * 続柄の選択スピナーを作成
     * @param strRelationValue setして表示させる続柄の値
     */
    private fun setRelationshipSpinner(strRelationValue:Int){

        val adapter = ArrayAdapter.createFromResource(this,
                R.array.family_edit_relationships,
                android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        this.findViewById<Spinner>(R.id.familyEditRelationship).adapter = adapter
        this.findViewById<Spinner>(R.id.familyEditRelationship).setSelection(strRelationValue)

    }

    private fun setRelationship(relationShipValue:Int){
        this.findViewById<Spinner>(R.id.familyEditRelationship).setSelection(relationShipValue)
    }

    /**
     * Maps a spinner index to the value at the same index in family_edit_relationships_value, for
     * example index 1 gives the integer in the second entry. Indexes past the end give 0.
     */
    private fun getRelationshipValue(index:Int):Int{
        val array = resources.getStringArray(R.array.family_edit_relationships_value)
        if(array.size > index) return array[index].toInt()
        return 0
    }

    /**
     * Reverse of getRelationshipValue: it returns the first index whose value equals key, or 0 if
     * none does. The return inside the inline forEachIndexed leaves this method directly.
     */
    private fun getRelationshipKey(key:Int):Int{

        resources.getStringArray(R.array.family_edit_relationships_value).forEachIndexed(){ index, value ->
            if(value.toInt() == key){
                return index
            }
        }

        return 0
    }


    /**
     * toolbar back リスナーセット
     */
    private fun setupToolbarBackArea() {

        this.findViewById<View>(R.id.familyEditToolBar)
                .findViewById<ImageButton>(R.id.toolbarBackImage)
                .setImageResource(R.drawable.ic_android_close)

        this.findViewById<View>(R.id.familyEditToolBar)
                .findViewById<LinearLayout>(R.id.toolbarBackArea)
                .setOnClickListener {
                    this@FamilyEditV2Activity.showBackWarnDialog()
                }
    }

    /**
     * もどるボタン
     */
    private fun showBackWarnDialog(){

        val buttonAction = DialogInterface.OnClickListener { _, _ ->
            setResult(Activity.RESULT_OK)
            finish()
        }

        asyncUI(this) {
            showDialog(this@FamilyEditV2Activity, null,
                resources.getString(R.string.family_edit_dialog_msg),
                resources.getString(R.string.family_edit_dialog_ok), buttonAction, resources.getString(R.string.family_edit_dialog_cancel), BackWarnDialogClickListener)
        }
    }

    /**
     * システムバックボタンをオーバーライド
     * 　終了確認ダイアログを表示する
     */
    override fun onBackPressed() {

        // ダイヤログ
        this.showBackWarnDialog()

    }

    /**
     * 生年月日クリア
     */
    fun clearBirthday(view:View){
        // "0000-00-00" rather than null, so registration sends a cleared birthday and onShow does
        // not refill it from the stored data.
        birthdayString = "0000-00-00"
        this.findViewById<DateSelectorView>(R.id.editFamilyBirthdayEdit).dateFullViewText = ""
        // クリアボタン非表示して
        this.findViewById<LinearLayout>(R.id.editFamilyBirthdayClear).visibility = View.GONE
        // 矢印を表示
        this.findViewById<ImageView>(R.id.editFamilyBirthdayArrow).visibility = View.VISIBLE
    }

    /**
     * データチェック
     * @return 判定結果
     */
    private fun validate() :Boolean{

        // 子供の名上と名下の文字を取得
        val name = findViewById<EllipsisEditTextView>(R.id.editFamilyName).text
        val alphabet = findViewById<EllipsisEditTextView>(R.id.editFamilyNameRoma).text

        //子供の名上と名下の文字が空かどうかチェック
        if(TextUtils.isEmpty(name)) {
            Toast.makeText(this, getStringFromResource(R.string.family_edit_no_name), Toast.LENGTH_LONG).show()
            return false
        }

        if(name?.let { it.length >= 16 } ?: false){
            Toast.makeText(this, getStringFromResource(R.string.family_edit_name_warn), Toast.LENGTH_LONG).show()
            return false
        }


        if(TextUtils.isEmpty(alphabet)) {
            Toast.makeText(this, getStringFromResource(R.string.family_edit_no_name_roma), Toast.LENGTH_LONG).show()
            return false
        }

        if(alphabet!!.length >= 31) {

            Toast.makeText(this, getStringFromResource(R.string.family_edit_name_roma_warn), Toast.LENGTH_LONG).show()
            return false
        }

        if(!isOnlyRoman(alphabet)) {

            Toast.makeText(this, getStringFromResource(R.string.family_edit_name_roma_invalid), Toast.LENGTH_LONG).show()
            return false
        }


        return true
    }

}
