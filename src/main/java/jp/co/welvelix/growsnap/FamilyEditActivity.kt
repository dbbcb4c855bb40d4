/*
 * Edits or adds one family member entry by filling the name, nickname, relationship and birthday
 * inputs, sending them to the server and refreshing local data. The intent's isAdd flag picks add
 * mode; otherwise familyListId selects a stored FamilyData row whose values fill the inputs in
 * onShow. Values saved in onSaveInstanceState and read back in onRestoreInstanceState take
 * precedence over the stored row. The birthday is kept as yyyy-MM-dd text in birthdayString, which
 * the date selector callback, the label formatter, the clear button and the register request all
 * share. Back navigation and deletion both go through confirmation dialogs.
 */
package jp.co.welvelix.growsnap

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.appsflyer.AppsFlyerLib

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.component.DateSelectorView
import jp.co.welvelix.growsnap.component.EllipsisEditTextView
import jp.co.welvelix.growsnap.db.model.FamilyData
import jp.co.welvelix.growsnap.utils.appComponent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FamilyEditActivity : BaseActivity() {

    /**
     * Fixed yyyy-MM-dd pattern used both to format the stored birthday and to parse it back for
     * registration; setBirthdayText also relies on this dash-separated layout.
     */
    private val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
    /**
     * These fields mirror the inputs across recreation: filled in onSaveInstanceState, restored in
     * onRestoreInstanceState, and read by setDataFromDB and onShow as overrides; null means
     * nothing was saved.
     */
    private var firstName: String? = null
    private var lastName: String? = null
    private var nickname: String? = null
    private var relationship: Int? = null
    /**
     * Current birthday as yyyy-MM-dd text, or null when none was picked or saved; clearBirthday
     * sets it to an empty string.
     */
    private var birthdayString: String? = null

    // 対象家族登録ID
    private var familyListId: Int? = null


    /**
     * [onCreate]
     */
     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_edit)

        // The selected date is copied into birthdayString each time the selector reports a change,
        // so saving and registering see the latest pick.
        findViewById<DateSelectorView>(R.id.familyEditBirthday).dateFullViewEnabled = true
        findViewById<DateSelectorView>(R.id.familyEditBirthday).dateFullViewAfterChanged = {
            birthdayString =
                findViewById<DateSelectorView>(R.id.familyEditBirthday).selectedValueDateString
        }

        // TextWatcherのセット
        findViewById<DateSelectorView>(R.id.familyEditBirthday).setDateFullViewWatcher(object: TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
            // A change to the date display means a date is showing, so the clear control replaces
            // the arrow.
            override fun afterTextChanged(s: Editable) {
                findViewById<LinearLayout>(R.id.familyEditBirthdayClear).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.familyEditBirthdayArrow).visibility = View.GONE
            }
        })

        findViewById<View>(R.id.familyEditToolbar).findViewById<TextView>(R.id.toolbarBackText)
            .text = resources.getString(R.string.family_edit_back)

        // The toolbar back area and the hardware back key both go through the same confirmation
        // dialog.
        findViewById<View>(R.id.familyEditToolbar).findViewById<LinearLayout>(R.id.toolbarBackArea)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    displayBackConfirmDialog()
                }
            })

        // 姓名と誕生日を透過状態にするリスナー登録
        findViewById<EllipsisEditTextView>(R.id.familyEditLastName).toTransparent()
        findViewById<EllipsisEditTextView>(R.id.familyEditFirstName).toTransparent()
        findViewById<EllipsisEditTextView>(R.id.familyEditNickname).toTransparent()
        findViewById<DateSelectorView>(R.id.familyEditBirthday).toTransparent()
    }


    /**
     * 画面表示時処理
     */
    override fun onShow() {
        // A restored spinner position wins over the default 0; in edit mode setDataFromDB may
        // still replace a 0 with the stored relation.
        var relationshipPosition =  relationship ?: 0

        // A missing isAdd extra counts as edit mode.
        val addFlg = intent.getBooleanExtra("isAdd", false)
        // 登録処理
        if (addFlg) {
            // In add mode only the title and button text are set, and nothing is loaded from the
            // database.
            findViewById<View>(R.id.familyEditToolbar).findViewById<TextView>(R.id.toolbarTitleText)
                .text = resources.getString(R.string.family_edit_title_add)
            findViewById<Button>(R.id.familyEditRegisterButton).text =
                resources.getString(R.string.family_edit_register)
        }
        // 更新処理
        else {
            findViewById<Button>(R.id.familyEditRegisterButton).text =
                resources.getString(R.string.family_edit_save)
            findViewById<Button>(R.id.familyEditRegisterButton).isEnabled = true
            findViewById<Button>(R.id.familyEditDeleteButton).visibility = View.VISIBLE

            // 対象登録IDを取得
            familyListId = intent.getIntExtra("familyListId", -1)
            // A missing familyListId extra yields -1, which is passed to the DAO lookup; if no row
            // comes back, the inputs are left as they are and the position passed in is returned
            // unchanged.
            relationshipPosition = setDataFromDB(familyListId ?: -1, relationshipPosition)
        }
        // Runs in both modes, so the spinner gets a fresh adapter and the chosen starting position
        // on each show.
        setRelationshipSpinner(relationshipPosition)
    }
    /**
     * [onSaveInstanceState]
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Field values are read from the views before writing, so the bundle and the fields agree;
        // the birthday comes from birthdayString rather than from a view.
        firstName = findViewById<EllipsisEditTextView>(R.id.familyEditFirstName).text
        lastName = findViewById<EllipsisEditTextView>(R.id.familyEditLastName).text
        nickname = findViewById<EllipsisEditTextView>(R.id.familyEditNickname).text
        relationship = findViewById<Spinner>(R.id.familyEditRelationship).selectedItemPosition

        outState.putString("FIRST_NAME", firstName)
        outState.putString("LAST_NAME", lastName)
        outState.putString("NICKNAME", nickname)
        // A null relationship is stored as 0, the same value treated as unset in setDataFromDB.
        outState.putInt("RELATIONSHIP", relationship ?: 0)
        outState.putString("BIRTHDAY", birthdayString)
    }


    /**
     * [onRestoreInstanceState]
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        firstName = savedInstanceState?.getString("FIRST_NAME")
        lastName = savedInstanceState?.getString("LAST_NAME")
        nickname = savedInstanceState?.getString("NICKNAME")
        // getInt returns 0 for a missing key, so an absent relationship reads as position 0.
        relationship = savedInstanceState?.getInt("RELATIONSHIP")
        birthdayString = savedInstanceState?.getString("BIRTHDAY", null)

        // Only the birthday label is redrawn here; the restored names and relationship are applied
        // from these fields by setDataFromDB and setRelationshipSpinner.
        setBirthdayText()
    }


    /**
     * データをDBからセット
     */
    private fun setDataFromDB(familyListId: Int, relPosition: Int) : Int {
        // Returns the spinner position to use: the caller's value, or the stored relation when the
        // caller passed 0.
        var relationshipPosition = relPosition
        // DBから取得
        val birthdayDB: Date?
        val familyData = appComponent().familyDao().select(familyListId)
        if (familyData != null) {
            findViewById<View>(R.id.familyEditToolbar).findViewById<TextView>(R.id.toolbarTitleText)
                .text = resources.getString(R.string.family_edit_title_format, familyData.lastName, familyData.firstName)
            // Each input prefers a restored value, then the stored one, then empty text.
            findViewById<EllipsisEditTextView>(R.id.familyEditFirstName).text = firstName ?: familyData.firstName ?: ""
            findViewById<EllipsisEditTextView>(R.id.familyEditLastName).text = lastName ?: familyData.lastName ?: ""
            findViewById<EllipsisEditTextView>(R.id.familyEditNickname).text = nickname?: familyData.name ?: ""
            // Position 0 counts as unset, so a restored choice of 0 is replaced by the stored
            // relation; for example, relPosition 0 with a stored relation of 3 returns 3, while
            // relPosition 2 returns 2.
            if (relationshipPosition == 0) {
                relationshipPosition = familyData.relation ?: 0
            }
            birthdayDB = familyData.birthday
            // The stored date is formatted only when no birthday was restored; for example, a
            // stored date of 5 April 2020 becomes 2020-04-05 and is then drawn as the label.
            if (birthdayString == null && birthdayDB != null) {
                findViewById<DateSelectorView>(R.id.familyEditBirthday).dateFullViewEnabled = true
                val cal = Calendar.getInstance()
                cal.time = birthdayDB
                birthdayString = dateFormatter.format(cal.time)
                setBirthdayText()
            } else {
                findViewById<DateSelectorView>(R.id.familyEditBirthday).dateFullViewEnabled = true
            }
        }
        return relationshipPosition
    }


    /**
     * 続柄スピナーセット
     */
    private fun setRelationshipSpinner(initPosition: Int) {
        // The position indexes the family_edit_relationships array and is the same integer sent as
        // relation on registration.
        val spinner = findViewById<Spinner>(R.id.familyEditRelationship)

        // Create an ArrayAdapter using the string array and a default spinner layout
        val adapter = ArrayAdapter.createFromResource(this,
            R.array.family_edit_relationships, android.R.layout.simple_spinner_item)
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        spinner.adapter = adapter
        spinner.setSelection(initPosition)
    }


    /**
     * 誕生日テキストセット
     */
    private fun setBirthdayText() {
        // Splits the yyyy-MM-dd text into parts for the display format; for example, 2020-04-05
        // gives year 2020, month 04 and day 05, and the clear control is shown.
        val vals = birthdayString?.split("-")
        if (vals != null && vals.size > 1) {
            val year = vals[0]
            val month = vals[1]
            val day = vals[2]
            findViewById<DateSelectorView>(R.id.familyEditBirthday).dateFullViewText =
                resources.getString(R.string.user_edit_birthday_format, year, month, day)
            findViewById<LinearLayout>(R.id.familyEditBirthdayClear).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.familyEditBirthdayArrow).visibility = View.GONE
        } else {
            // With no usable date, the arrow is shown instead of the clear control.
            findViewById<LinearLayout>(R.id.familyEditBirthdayClear).visibility = View.GONE
            findViewById<ImageView>(R.id.familyEditBirthdayArrow).visibility = View.VISIBLE
        }
    }


    /**
     * 登録ボタンの活性／非活性
     */
    private fun setRegisterButtonEnabled() {
        if (findViewById<EllipsisEditTextView>(R.id.familyEditFirstName).text != ""
            && findViewById<EllipsisEditTextView>(R.id.familyEditLastName).text != "") {
            findViewById<Button>(R.id.familyEditRegisterButton).isEnabled = true
        } else {
            findViewById<Button>(R.id.familyEditRegisterButton).isEnabled = false
        }
    }


    /**
     * 登録ボタン押下
     */
    fun onClickRegisterButton(view: View) {
        // Invalid input stops here, after validate has shown its own message, before any tracking
        // or network call.
        if (!validate()) return
        AppsFlyerLib.getInstance().trackEvent(this, "tap_mypage_family_regist", null);

        // ローディング画面を表示
        showGlobalProgress(true)
        // Runs on the main dispatcher, so the input views can be read directly inside the
        // coroutine.
        GlobalScope.launch(Dispatchers.Main){
            val familyRegist = FamilyData()
            // In add mode familyListId was never set, so -1 is sent.
            familyRegist.familyListId = familyListId ?: -1
            familyRegist.firstName = findViewById<EllipsisEditTextView>(R.id.familyEditFirstName).text
            familyRegist.lastName = findViewById<EllipsisEditTextView>(R.id.familyEditLastName).text
            familyRegist.name = findViewById<EllipsisEditTextView>(R.id.familyEditNickname).text
            familyRegist.relation =
                findViewById<Spinner>(R.id.familyEditRelationship).selectedItemPosition
            // A null or cleared birthday fails to parse, and the exception is caught, so the
            // request goes out with no birthday.
            try {
                familyRegist.birthday =  dateFormatter.parse(birthdayString)
            } catch (ex: Exception) {
                familyRegist.birthday = null
            }

            val accountListId = activeUserData!!.accountListId
            val result = Api.registerFamily(accountListId, familyRegist)
            // Only the string code 200 counts as success; a null result or any other code hides
            // the progress and logs the message, and on success a missing service also hides the
            // progress and ends the coroutine.
            if (result?.code == "200") {
                (GrowsnapApplication.instance.growsnapService ?: run { showGlobalProgress(false); return@launch }).setFamilyList { flg ->
                    showGlobalProgress(false)
                    // When the family list refresh reports failure, only the progress indicator is
                    // hidden and this screen stays open.
                    if (flg) {
                        Toast.makeText(
                            view.context,
                            R.string.family_edit_register_dialog_msg,
                            Toast.LENGTH_SHORT
                        ).show()
                        clearHistoryStack(FamilySettingActivity::class.java)
                        forwardActivity(FamilySettingActivity::class.java, false)
                    }
                }
            } else {
                showGlobalProgress(false)
                Log.log(result?.message ?: "")
            }
        }
    }


    /**
     * 削除ボタン押下
     */
    fun onClickFamilyDeleteButton(view: View) {
        AppsFlyerLib.getInstance().trackEvent(this, "tap_mypage_family_delete", null);

        // Deletion starts only from the OK button of the confirmation dialog built below.
        val okListener = DialogInterface.OnClickListener{ dialogInterface, i ->
            // ローディング画面を表示
            showGlobalProgress(true)

            GlobalScope.launch(Dispatchers.Main){
                val familyId = familyListId ?: -1
                val deleteData = FamilyData()
                deleteData.familyListId = familyId
                // The request carries only the id, which is -1 when none was given.
                val result = Api.deleteFamily(deleteData)
                if (result?.code == "200") {
                    showGlobalProgress(false)
                    // The local row is removed only after the server reports 200; a completion
                    // dialog then forwards to the family settings screen when its OK button is
                    // pressed.
                    this@FamilyEditActivity.appComponent().familyDao().delete(familyId)
                    val completeOkListener = DialogInterface.OnClickListener{ dialogInterface, _ ->
                        forwardActivity(FamilySettingActivity::class.java, false)
                    }
                    asyncUI(this@FamilyEditActivity){
                        showDialog(view.context,
                            null,
                            resources.getString(R.string.family_edit_delete_complete_msg),
                            resources.getString(R.string.family_edit_delete_complete_ok),
                            completeOkListener)
                    }
                } else {
                    showGlobalProgress(false)
                    Log.log(result?.message ?: "")
                }
            }
        }
        val cancelListener = DialogInterface.OnClickListener{ dialogInterface, i -> }

        asyncUI(this){
            // 削除の為の確認ダイアログ
            showDialog(view.context,
                null,
                resources.getString(R.string.family_edit_delete_dialog_msg),
                resources.getString(R.string.family_edit_delete_dialog_ok),
                okListener,
                resources.getString(R.string.family_edit_delete_dialog_cancel),
                cancelListener
            )
        }
    }


    /**
     * 戻るボタン時に確認ダイアログ
     */
    private fun displayBackConfirmDialog() {
        // Confirming leaves through backActivity; cancelling keeps the edits on screen.
        val okListener = DialogInterface.OnClickListener{ _, _ -> backActivity() }
        val cancelListener = DialogInterface.OnClickListener{ _, _ -> }

        asyncUI(this){
            showDialog(this,
                null,
                resources.getString(R.string.family_edit_dialog_msg),
                resources.getString(R.string.family_edit_dialog_ok),
                okListener,
                resources.getString(R.string.family_edit_dialog_cancel),
                cancelListener
            )
        }
    }


    /**
     * [onBackPressed]
     */
    override fun onBackPressed() {
        // Replaces the default back behaviour without calling super, so leaving always asks first.
        displayBackConfirmDialog()
    }


    /**
     * 誕生日✕ボタン
     * 誕生日：クリア
     */
    fun clearBirthday(view: View) {
        // Resets the stored birthday, the label and both controls together, so they stay
        // consistent with each other.
        birthdayString = ""
        findViewById<DateSelectorView>(R.id.familyEditBirthday).dateFullViewText = ""
        findViewById<LinearLayout>(R.id.familyEditBirthdayClear).visibility = View.GONE
        findViewById<ImageView>(R.id.familyEditBirthdayArrow).visibility = View.VISIBLE
    }


    /**
     * 入力内容をバリデーション
     */
    private fun validate() : Boolean {
        val firstName = findViewById<EllipsisEditTextView>(R.id.familyEditFirstName).text.toString()
        val lastName = findViewById<EllipsisEditTextView>(R.id.familyEditLastName).text.toString()
        // Both first and last name must be non-empty; nickname, relationship and birthday are not
        // checked here.
        val validator = if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            true
        } else {
            Toast.makeText(this,
                getStringFromResource(R.string.user_edit_no_name),
                Toast.LENGTH_LONG).show()
            false
        }
        return validator
    }
}
