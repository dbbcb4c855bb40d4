/*
 * Screen for creating or editing a tag that has a name, an alphabet-only reading and an optional
 * anniversary date. onCreate reads the accountTagId extra to pick create or edit mode and wires
 * the field watchers. onShow, a BaseActivity hook, sets up the input filters and, in edit mode,
 * fills the fields from the local tag DAO unless values were restored first. Every text change
 * reruns the warning checks. Registering validates the input, copies it into tagModel, posts it
 * through Api.registerTags and refreshes the service lists before finishing. tagModel and
 * anniversaryString carry the input across recreation through the instance state bundle.
 */
package jp.co.welvelix.growsnap.tag

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.appsflyer.AppsFlyerLib

import java.text.SimpleDateFormat
import java.util.Locale

import jp.co.welvelix.growsnap.BaseActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.api.model.TagModel
import jp.co.welvelix.growsnap.asyncUI
import jp.co.welvelix.growsnap.common.ConvertRomanAsyncTask
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.WebViewRequest
import jp.co.welvelix.growsnap.common.asyncTaskThreadPool
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.common.isOnlyRoman
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.component.DateSelectorView
import jp.co.welvelix.growsnap.component.EllipsisEditTextView
import jp.co.welvelix.growsnap.component.RegexInputFilter
import jp.co.welvelix.growsnap.utils.appComponent

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Edit mode and create mode share one layout; isEdit is the switch between them.
 */
class TagEditActivity : BaseActivity() {
    /**
     * True only when a real tag id was passed in; it chooses the completion toast and whether
     * onShow loads stored tag data.
     */
    var isEdit = false

    /**
     * Holds the values sent to the API, plus the name and alphabet text kept across recreation.
     */
    private val tagModel = TagModel()
    /**
     * Anniversary as "yyyy-MM-dd". Null means untouched, and "0000-00-00" marks a cleared or
     * absent date.
     */
    private var anniversaryString: String? = null
    private var isCheckedAnniversary: Boolean? = null
    /**
     * -1 is the create-mode sentinel, the same default used when reading the intent extra.
     */
    private var selectedAccountTagId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tag_edit)

        /* タグIDを受け取る */
        selectedAccountTagId = intent.getIntExtra("accountTagId", -1)
        // A missing extra yields -1 and so create mode; any other id, for example 12, means edit
        // mode.
        isEdit = if (selectedAccountTagId != -1) true else false

        val toolbar = findViewById<View>(R.id.tagEditToolBar)
        val toolbarTitleTextView = toolbar.findViewById<TextView>(R.id.toolbarTitleText)
        toolbarTitleTextView.text = resources.getString(R.string.tag_edit_title)

        setTextChangedListener()

        // Runs after a date is picked and caches its string, so it survives recreation and is the
        // value later sent on register.
        findViewById<DateSelectorView>(R.id.editTagAnniversaryEdit).dateFullViewAfterChanged = {
            // store string for restore
            anniversaryString = findViewById<DateSelectorView>(R.id.editTagAnniversaryEdit).selectedValueDateString
            setRegisterButtonEnabled()
        }

        if (isEdit) {
            setupToolbarBackArea()
        } else {
            // In create mode the date view starts disabled; onShow turns it back on.
            findViewById<DateSelectorView>(R.id.editTagAnniversaryEdit).dateFullViewEnabled = false

            setupToolbarBackArea()
        }


        findViewById<Button>(R.id.tagEditRegisterButton).setOnClickListener {
            registerTagHandler()
        }

        // edit_text characters for invisible
        findViewById<EllipsisEditTextView>(R.id.editTagName).toTransparent()
        findViewById<EllipsisEditTextView>(R.id.editTagNameRoma).toTransparent()
        findViewById<DateSelectorView>(R.id.editTagAnniversaryEdit).toTransparent()

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Copies the current field text into tagModel first, so the puts below save what the user
        // typed rather than stale values.
        saveInputDateTemporary()

        outState.putBoolean("isEdit", isEdit)
        outState.putInt("selectedAccountTagId", selectedAccountTagId)

        outState.putInt("accountTagId", tagModel.accountTagId)
        outState.putString("tagName", tagModel.name)
        outState.putString("tagAlphabet", tagModel.alphabet)
        outState.putString("tagAnniversary", anniversaryString)
        // The key is written only when non-null, which is why the restore path tests containsKey
        // before reading it.
        isCheckedAnniversary?.let {
            outState.putBoolean("tagAnniversaryChecked", it)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState != null) {
            isEdit = savedInstanceState.getBoolean("isEdit")
            selectedAccountTagId = savedInstanceState.getInt("selectedAccountTagId")
            tagModel.accountTagId = savedInstanceState.getInt("accountTagId")
            // A missing name becomes "", which onShow treats as "nothing restored" and replaces
            // with the stored tag name.
            tagModel.name = savedInstanceState.getString("tagName") ?: ""
            tagModel.alphabet = savedInstanceState.getString("tagAlphabet") ?: ""
            anniversaryString = savedInstanceState.getString("tagAnniversary")
            if (savedInstanceState.containsKey("tagAnniversaryChecked")) {
                isCheckedAnniversary = savedInstanceState.getBoolean("tagAnniversaryChecked")
            }
        }
        // Redraws the anniversary label and the clear/arrow icons from the restored date string.
        setBirthdayText()
        Log.log("onRestoreInstanceState = $isEdit")
    }

    override fun onShow() {
        // Viewを初期化
        findViewById<DateSelectorView>(R.id.editTagAnniversaryEdit).dateFullViewEnabled = true
        // The reading field accepts only ASCII letters, up to 30 characters, which matches the
        // under-31 limit in the checks.
        findViewById<EllipsisEditTextView>(R.id.editTagNameRoma).setInputFilter(arrayOf(
                RegexInputFilter("[A-Za-z]+"), //アルファベット入力のみ
                InputFilter.LengthFilter(30)
        ))

        if (isEdit) {
            // In edit mode the register button is enabled right away, because the fields are about
            // to be filled.
            findViewById<Button>(R.id.tagEditRegisterButton).isEnabled = true

            // Looks the tag up locally by id; when nothing is found, none of the fields are
            // filled.
            appComponent().tagDao().select(selectedAccountTagId)?.let { tagData ->
                tagModel.accountTagId = tagData.accountTagId
                // A restored name takes priority. Only when tagModel.name is "" is the stored name
                // used.
                findViewById<EllipsisEditTextView>(R.id.editTagName).setText(if (tagModel.name != "") tagModel.name else tagData.name)
                findViewById<EllipsisEditTextView>(R.id.editTagNameRoma).setText(if (tagModel.alphabet != "") tagModel.alphabet else tagData.alphabet)
                // Loads the stored date only if none was restored. The else branch also runs when
                // a restored date exists, and then it shows the arrow in place of the clear
                // button.
                if (anniversaryString == null && tagData.anniversary != null) {
                    findViewById<DateSelectorView>(R.id.editTagAnniversaryEdit).dateFullViewEnabled = true

                    // The stored date is formatted as "yyyy-MM-dd" so that setBirthdayText can
                    // split it on "-".
                    anniversaryString = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN).format(tagData.anniversary!!)

                    setBirthdayText()
                } else {
                    findViewById<LinearLayout>(R.id.editTagAnniversaryClear).visibility = View.GONE
                    findViewById<ImageView>(R.id.editTagAnniversaryArrow).visibility = View.VISIBLE
                }
                setRegisterButtonEnabled()
            }

        }
    }

    private fun registerTagHandler() {
        // validate has already shown a toast for the first failing rule, so returning here just
        // stops the flow.
        if (!validate()) return
        AppsFlyerLib.getInstance().trackEvent(this, "tap_mypage_tags_regist", null)

        showGlobalProgress(true)
        val name: String = findViewById<EllipsisEditTextView>(R.id.editTagName).text
        val alphabet: String = findViewById<EllipsisEditTextView>(R.id.editTagNameRoma).text
        // Throws if no active user is set; the account list id is needed for the request.
        val activeUserData = this.activeUserData!!
        tagModel.accountListId = activeUserData.accountListId
        tagModel.hash = GrowsnapApplication.getInstance().hash
        tagModel.name = name
        tagModel.alphabet = alphabet
        // A missing date is sent as "0000-00-00", the same marker that clearAnniversary stores.
        tagModel.anniversary = anniversaryString ?: "0000-00-00"
        tagModel.type = 2
        // Launched on GlobalScope, so the request is not cancelled when this activity is
        // destroyed.
        GlobalScope.launch {
            val result: StatusCodeModel? = Api.registerTags(tagModel)
            // Success means a non-null result whose code is the string "200". Any other result
            // only hides the progress and keeps the screen open.
            if (result != null && "200" == result.code) {
                // Without a service the lists cannot be refreshed; progress is hidden and the
                // coroutine stops even though the tag was registered.
                val service = GrowsnapApplication.getInstance().growsnapService ?: run { showGlobalProgress(false); return@launch }
                // Refreshes the tag list, then the growsnap list. The toast, result and finish
                // happen only when the tag refresh reports online; otherwise only the progress is
                // hidden.
                service.setTagsList { isOnline ->

                    service.setGrowsnapList {
                        showGlobalProgress(false)
                        if (isOnline) {
                            // The toast text depends on mode: update text when editing, register
                            // text when creating.
                            val toastRestId = if (isEdit) {
                                R.string.child_edit_complete_update
                            } else {
                                R.string.child_edit_complete_register
                            }
                            Toast.makeText(this@TagEditActivity, toastRestId, Toast.LENGTH_SHORT).show()

                            setResult(RESULT_OK)
                            finish()
                        }
                    }
                }
            } else {
                // error handler
                showGlobalProgress(false)
            }
        }
        // Logged as soon as the coroutine is launched, before the API answers.
        Log.log("call registerChildHandler()")
    }

    /**
     * 各テキスト項目の変更を検知
     */
    private fun setTextChangedListener() {
        // One watcher is shared by both text fields, so any edit to either field rechecks both.
        val watcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // 成功時ボタン有効化
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setRegisterButtonEnabled()
            }

            override fun afterTextChanged(s: Editable?) {}
        }
        findViewById<EllipsisEditTextView>(R.id.editTagName).addTextChangedListener(watcher)
        findViewById<EllipsisEditTextView>(R.id.editTagNameRoma).addTextChangedListener(watcher)
        // The date field gets its own watcher: any text change shows the clear button and hides
        // the arrow.
        findViewById<DateSelectorView>(R.id.editTagAnniversaryEdit).setDateFullViewWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                findViewById<LinearLayout>(R.id.editTagAnniversaryClear).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.editTagAnniversaryArrow).visibility = View.GONE
            }
        })

        /* 名前を入力しロマ字欄が未記入の際は自動変換の処理を走らせる */
        findViewById<EllipsisEditTextView>(R.id.editTagName).setEditTextOnFocusChangeListener({ _, hasFocus ->
            if (hasFocus) {
                // Work is done only when focus leaves the name field.
                return@setEditTextOnFocusChangeListener
            }
            // 名前からロマ字を自動作成
            if (TextUtils.isEmpty(findViewById<EllipsisEditTextView>(R.id.editTagNameRoma).text)) {
                val name: String = findViewById<EllipsisEditTextView>(R.id.editTagName).text
                showGlobalProgress(true)
                // Progress stays shown until the callback runs. A null result is logged as a
                // connection error and leaves the reading field empty.
                ConvertRomanAsyncTask { result ->
                    showGlobalProgress(false)
                    if (result == null) {
                        Log.log("connection error")
                        return@ConvertRomanAsyncTask
                    }
                    val active = result
                    findViewById<EllipsisEditTextView>(R.id.editTagNameRoma).setText(active)
                }.executeOnExecutor(asyncTaskThreadPool, "POST", WebViewRequest(this).convertRomanURL, name)
            }
        })
    }

    /*
     * 1.バリデーションチェックする
     * 2.バリデーションNGの場合エラーメッセージ表示
     */
    private fun setRegisterButtonEnabled() {
        // Normal and warning backgrounds, applied to each field by the checks below.
        val success = resources.getDrawable(R.drawable.round_border_static, null)
        val error = resources.getDrawable(R.drawable.round_border_static_warn, null)
        var isNameSuccess = true
        var name = ""
        var nameRoma = ""
        name = findViewById<EllipsisEditTextView>(R.id.editTagName).text
        // 名前
        if (TextUtils.isEmpty(name) || name.length >= 16) {
            isNameSuccess = false
        }
        findViewById<TextView>(R.id.editTagNameWarn).visibility = if (isNameSuccess) View.GONE else View.VISIBLE
        findViewById<EllipsisEditTextView>(R.id.editTagName).background = if (isNameSuccess) success else error
        // ローマ字名
        nameRoma = findViewById<EllipsisEditTextView>(R.id.editTagNameRoma).text
        // The reading must have 1 to 30 characters before the character check is reached; a
        // 31-character reading is flagged here.
        if (TextUtils.isEmpty(nameRoma) || nameRoma.length >= 31) {
            findViewById<TextView>(R.id.editTagNameRomaWarn).visibility = View.VISIBLE
            findViewById<EllipsisEditTextView>(R.id.editTagNameRoma).background = error
        } else if (!isOnlyRoman(nameRoma)) {
            findViewById<TextView>(R.id.editTagNameRomaWarn).visibility = View.VISIBLE
            findViewById<TextView>(R.id.editTagNameRomaWarn).text =
                    findViewById<TextView>(R.id.editTagNameRomaWarn).resources.getString(R.string
                            .tag_edit_name_roma_invalid)
            findViewById<EllipsisEditTextView>(R.id.editTagNameRoma).background = error
        } else {
            findViewById<TextView>(R.id.editTagNameRomaWarn).visibility = View.GONE
            findViewById<EllipsisEditTextView>(R.id.editTagNameRoma).background = success
        }
    }

    /** 入力値を一時的に保存 */
    private fun saveInputDateTemporary() {
        // Reads both fields into tagModel. The anniversary is kept separately in
        // anniversaryString.
        tagModel.name = findViewById<EllipsisEditTextView>(R.id.editTagName).text
        tagModel.alphabet = findViewById<EllipsisEditTextView>(R.id.editTagNameRoma).text
    }

    /** 記念日の変更を反映する */
    private fun setBirthdayText() {
        // 成功：データを表示する
        val dateStr = anniversaryString?.split("-")

        // Splitting on "-" gives year, month and day, which go into the display format; a null or
        // undashed string falls to the else branch. A cleared "0000-00-00" splits into three zero
        // parts and is formatted like any other date.
        if (dateStr != null && dateStr.size > 1) {
            val (year: String, month: String, day: String) = dateStr

            findViewById<DateSelectorView>(R.id.editTagAnniversaryEdit).dateFullViewText = resources.getString(R.string
                    .tag_edit_anniversary_format, year, month, day)
            findViewById<LinearLayout>(R.id.editTagAnniversaryClear).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.editTagAnniversaryArrow).visibility = View.GONE
        } else {
            // 失敗
            findViewById<LinearLayout>(R.id.editTagAnniversaryClear).visibility = View.GONE
            findViewById<ImageView>(R.id.editTagAnniversaryArrow).visibility = View.VISIBLE
        }
    }

    /** 画面遷移ヘッダー内の戻るを表示 */
    private fun setupToolbarBackArea() {
        // Swaps the back icon for a close icon. Tapping the area asks for confirmation instead of
        // leaving at once.
        findViewById<View>(R.id.tagEditToolBar).findViewById<ImageButton>(R.id.toolbarBackImage).setImageResource(R
                .drawable.ic_android_close)
        findViewById<View>(R.id.tagEditToolBar).findViewById<LinearLayout>(R.id.toolbarBackArea).setOnClickListener { showBackWarnDialog() }
    }

    /**
     * バックアラート表示
     */
    private fun showBackWarnDialog() {
        // Confirming sets RESULT_OK and finishes without saving the unsaved input.
        val okClickListener = DialogInterface.OnClickListener { _, _ ->
            setResult(RESULT_OK)
            finish()
        }

        // Cancel does nothing, so the dialog closes and the user stays on the form.
        asyncUI(this, {
            showDialog(this, null, resources.getString(R.string.tag_edit_dialog_msg),
                    resources.getString(R.string.tag_edit_dialog_ok), okClickListener,
                    resources.getString(R.string.tag_edit_dialog_cancel), DialogInterface.OnClickListener { _, _ ->
                /* Nothing to do */
            })
        })
    }

    /**
     * The system back key goes through the same confirmation as the toolbar close button.
     */
    override fun onBackPressed() {
        showBackWarnDialog()
    }


    /**
     * 記念日をクリア
     */
    fun clearAnniversary(view: View) {
        // Stores the marker that register sends when there is no date.
        anniversaryString = "0000-00-00"
        // Empties the visible date, then the next lines switch the icon back from clear to arrow.
        findViewById<DateSelectorView>(R.id.editTagAnniversaryEdit).dateFullViewText = ""
        findViewById<LinearLayout>(R.id.editTagAnniversaryClear).visibility = View.GONE
        findViewById<ImageView>(R.id.editTagAnniversaryArrow).visibility = View.VISIBLE
    }

    /**
     * Checks in order name empty, name length, reading length and reading characters. Only the
     * first failure shows a toast. The limits match the live warnings, except that an empty
     * reading gets no check of its own here.
     */
    private fun validate(): Boolean {
        val name: String = findViewById<EllipsisEditTextView>(R.id.editTagName).text
        val nameRoma: String = findViewById<EllipsisEditTextView>(R.id.editTagNameRoma).text
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, getStringFromResource(R.string.tag_edit_no_name), Toast.LENGTH_LONG).show()
            return false
        }
        if (name.length >= 16) {
            Toast.makeText(this, getStringFromResource(R.string.tag_edit_name_warn), Toast.LENGTH_LONG).show()
            return false
        }
        if (nameRoma.length >= 31) {
            Toast.makeText(this, getStringFromResource(R.string.tag_edit_name_roma_warn), Toast.LENGTH_LONG).show()
            return false
        }
        if (!isOnlyRoman(nameRoma)) {
            Toast.makeText(this, getStringFromResource(R.string.tag_edit_name_roma_invalid), Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }
}
