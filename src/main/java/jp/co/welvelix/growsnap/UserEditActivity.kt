/*
 * Edits the signed-in user's name, relationship and birthday, then sends them to the server.
 * onCreate wires the birthday picker, the toolbar back area and view transparency. onShow fills
 * the title, name field and relationship spinner, preferring values kept in the saved-state bundle
 * over the local database row, which also seeds the birthday when none is held yet.
 * onClickSaveButton validates the name, calls Api.registerUser on a coroutine, then refreshes user
 * data and the family list through the service before opening the family settings screen. Every
 * back action goes through a confirmation dialog.
 */
package jp.co.welvelix.growsnap

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.db.model.UserData
import jp.co.welvelix.growsnap.utils.appComponent

import kotlinx.android.synthetic.main.activity_user_edit.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserEditActivity : BaseActivity() {

    /**
     * Holds the birthday as "yyyy-MM-dd" text. Null means not loaded yet, while "" means the user
     * cleared it, so getDataFromDB only seeds it from the database while it is still null and a
     * cleared value is not refilled.
     */
    var birthdayString: String? = null
    private var name: String? = null
    private var relationship: Int? = null
    /**
     * The same pattern formats the database date in getDataFromDB and parses it back in
     * onClickSaveButton, so both ends must keep this format.
     */
    val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_user_edit)

        // Keeps birthdayString in step with each new picker selection, so saving and state saving
        // use the latest date.
        userEditBirthdayInput.dateFullViewAfterChanged = {
            birthdayString = userEditBirthdayInput.selectedValueDateString
        }

        // 入力フォームの変更を検知してクリアボタンと右矢印を変化させる
        userEditBirthdayInput.setDateFullViewWatcher(object : TextWatcher {
            // Any text change in the date view shows the clear button and hides the arrow;
            // clearBirthday sets the visibilities after writing the text so its own state wins.
            override fun afterTextChanged(p0: Editable?) {
                userEditBirthdayClear.visibility = View.VISIBLE
                userEditBirthdayArrow.visibility = View.GONE
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        // toolbar back
        userEditToolbar.findViewById<TextView>(R.id.toolbarBackText).text = resources.getString(R.string.user_edit_back)
        userEditToolbar.findViewById<LinearLayout>(R.id.toolbarBackArea).setOnClickListener {
            displayBackConfirmDialog()
        }

        userEditNameText.toTransparent()
        userEditBirthdayInput.toTransparent()
    }

    override fun onShow() {
        // A name restored from saved state wins over the stored active user's name, so an unsaved
        // edit survives recreation.
        userEditToolbar.findViewById<TextView>(R.id.toolbarTitleText).text = name ?: activeUserData?.name
        userEditNameText.text = name ?: (activeUserData?.name ?: "")

        // Passing 0 means "take the stored relation". A restored position 2 stays 2, but a
        // restored 0 is indistinguishable from unset and falls back to the database value.
        setRelationshipSpinner(getDataFromDB(relationship ?: 0))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Reads the live view values into the fields before writing them, so the bundle reflects
        // what is on screen.
        name = userEditNameText.text
        relationship = userEditRelationSpinner.selectedItemPosition

        outState.run {
            putString("NAME", name)
            putInt("RELATIONSHIP", relationship ?: 0)
            putString("BIRTHDAY", birthdayString ?: "")
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        name = savedInstanceState?.getString("NAME")
        // getInt gives 0 when the key is absent, which onShow then treats as "use the stored
        // relation".
        relationship = savedInstanceState?.getInt("RELATIONSHIP")
        birthdayString = savedInstanceState?.getString("BIRTHDAY")

        setBirthdayText()
    }

    /**
     * Looks up the current user's local row and returns the spinner position, replacing 0 with the
     * stored relation. As a side effect it enables the date view and seeds the birthday text when
     * a row exists.
     */
    private fun getDataFromDB(relationshipPosition: Int): Int {
        var relationship = relationshipPosition

        val userId = GrowsnapApplication.instance.user.userId
        val userDB = appComponent().userDao().select(userId)

        if (userDB != null) {
            if (relationship == 0) {
                relationship = userDB.relation
            }

            val date = userDB.birthday
            if (birthdayString == null && date != null) {
                userEditBirthdayInput.dateFullViewEnabled = true
                val cal = Calendar.getInstance().apply {
                    setTime(date)
                }
                // A stored date of 9 April 2015 becomes "2015-04-09", the form setBirthdayText
                // splits.
                birthdayString = dateFormatter.format(cal.time)

                // Sets the raw string first; setBirthdayText then replaces it with the localized
                // display format.
                userEditBirthdayInput.dateFullViewText = birthdayString!!

                setBirthdayText()
            } else {
                userEditBirthdayInput.dateFullViewEnabled = true
            }
        }

        return relationship
    }

    private fun setRelationshipSpinner(initPosition: Int) {
        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.user_edit_relationships,
            android.R.layout.simple_spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        userEditRelationSpinner.adapter = adapter

        userEditRelationSpinner.setSelection(initPosition)
    }

    private fun setBirthdayText() {
        val dateList = birthdayString?.split("-")

        // "2015-04-09" splits into three parts and is shown formatted with the clear button. Both
        // "" (one part) and null (size 0) take the else branch and show the arrow.
        if (dateList?.size ?: 0 > 1) {
            val year = dateList!![0]
            val month = dateList[1]
            val day = dateList[2]

            userEditBirthdayInput.dateFullViewText =
                resources.getString(
                    R.string.user_edit_birthday_format,
                    year, month, day
                )

            userEditBirthdayClear.visibility = View.VISIBLE
            userEditBirthdayArrow.visibility = View.GONE
        } else {
            userEditBirthdayClear.visibility = View.GONE
            userEditBirthdayArrow.visibility = View.VISIBLE
        }
    }

    fun onClickSaveButton(view: View) {
        if (!validate()) return

        showGlobalProgress(true)

        GlobalScope.launch {
            val user = UserData()
            // With no active user, the progress is hidden and the save goes no further.
            user.accountListId = activeUserData?.accountListId ?: run {
                showGlobalProgress(false)
                return@launch
            }
            user.name = userEditNameText.text
            user.relation = userEditRelationSpinner.selectedItemPosition
            // A cleared birthday ("") makes parse throw, and a null string fails at !!. Both are
            // caught, so either one sends a null birthday.
            user.birthday = try {
                dateFormatter.parse(birthdayString!!)
            } catch (e: Exception) {
                null
            }

            val result = Api.registerUser(user)

            // The result code is compared as text, so only the exact string "200" counts as
            // success.
            if (result?.code == "200") {
                // ユーザーと家族リストを更新する
                val service = GrowsnapApplication.instance.getGrowsnapService() ?: run { showGlobalProgress(false); return@launch }
                // Refreshes user data first, then the family list. Only a true family-list result
                // shows the toast and navigates; on false the progress is hidden and the screen
                // stays.
                service.setUserData { service.setFamilyList { result ->
                    showGlobalProgress(false)

                    // Updates the in-memory user name so other screens see the new name without
                    // reloading.
                    GrowsnapApplication.instance.user.name = user.name

                    if (result) {
                        Toast.makeText(view.context, R.string.user_edit_save_dialog_msg, Toast.LENGTH_SHORT).show()

                        clearHistoryStack(FamilySettingActivity::class.java)
                        forwardActivity(FamilySettingActivity::class.java, false)
                    }
                } }
            } else {
                // On failure or a null result the progress is hidden and only the server message,
                // or an empty string, is logged.
                showGlobalProgress(false)

                Log.log(result?.message ?: "")
            }

        }
    }

    private fun setSaveButtonEnabled() {
        val input = userEditNameText.text

        if (input == "") {
            userEditSaveButton.isEnabled = false
        }
    }

    /**
     * OK leaves through backActivity; cancel just closes the dialog, keeping any unsaved edits.
     */
    private fun displayBackConfirmDialog() {
        asyncUI(this) {
            showDialog(
                this@UserEditActivity, null,
                resources.getString(R.string.user_edit_back_dialog_msg),
                resources.getString(R.string.user_edit_back_dialog_ok),
                DialogInterface.OnClickListener { dialog, id ->
                    backActivity()
                },
                resources.getString(R.string.user_edit_back_dialog_cancel),
                DialogInterface.OnClickListener { dialog, id ->
                    // None
                })
        }
    }

    /**
     * Routes the system back button to the same confirmation, so leaving never skips it.
     */
    override fun onBackPressed() {
        displayBackConfirmDialog()
    }

    /**
     * Sets "" rather than null so the database birthday is not seeded again, and the save then
     * sends no birthday.
     */
    fun clearBirthday(view: View) {
        birthdayString = ""

        userEditBirthdayInput.dateFullViewText = ""

        userEditBirthdayClear.visibility = View.GONE
        userEditBirthdayArrow.visibility = View.VISIBLE
    }

    /**
     * Only the name is required; relationship and birthday may be left at their defaults.
     */
    private fun validate(): Boolean {
        // お子様の名前
        if (TextUtils.isEmpty(userEditNameText.text.toString())) {
            Toast.makeText(this, getStringFromResource(R.string.user_edit_no_name), Toast.LENGTH_LONG).show()
            return false
        }

        return true
    }
}
