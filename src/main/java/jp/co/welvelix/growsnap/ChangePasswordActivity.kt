/*
 * Changes the account password. The handler reads the current and new passwords and rejects an
 * empty new password, or one failing isValidPassword, with a toast. It then calls
 * AuthorityManager.changePassword behind the progress overlay. On success the new password is also
 * stored through setPassword, and the dialog's OK returns to the previous screen; on failure a
 * mismatch dialog is shown and the screen stays.
 */
package jp.co.welvelix.growsnap

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import jp.co.welvelix.growsnap.common.AuthorityManager
import jp.co.welvelix.growsnap.common.isValidPassword
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.component.TwoByteOnlyEditText

/**
 * パスワード変更画面: 現在のパスワードと新しいパスワードで Cognito のパスワードを変更する
 */
class ChangePasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        val toolbar = findViewById<View>(R.id.changePasswordToolbar)
        toolbar.findViewById<TextView>(R.id.toolbarTitleText).text = resources.getString(R.string.mypage_item_password)
        toolbar.findViewById<ImageButton>(R.id.toolbarBackImage).setOnClickListener { backActivity() }
    }

    fun onClickChangePasswordButton(view: View) {
        // Only the new password is checked here; the current one goes to AuthorityManager as
        // typed. An empty new password is reported before any format check.
        val currentPassword = findViewById<TwoByteOnlyEditText>(R.id.changePasswordCurrentText).text.toString()
        val newPassword = findViewById<TwoByteOnlyEditText>(R.id.changePasswordNewText).text.toString()
        if (TextUtils.isEmpty(newPassword)) {
            Toast.makeText(this, resources.getString(R.string.input_auth_no_password), Toast.LENGTH_LONG).show()
            return
        } else if (!isValidPassword(newPassword)) {
            Toast.makeText(this, resources.getString(R.string.input_auth_invalid_password), Toast.LENGTH_LONG).show()
            return
        }

        showGlobalProgress(true)
        AuthorityManager.changePassword(currentPassword, newPassword) { isSuccess ->
            launchUI {
                showGlobalProgress(false)
                // setPassword runs only on success, so a failed change leaves the stored password
                // as it was.
                if (isSuccess) {
                    // サインイン状態保持用のパスワードも更新
                    setPassword(newPassword)
                    showDialog(this, null,
                        resources.getString(R.string.input_auth_new_password_setting),
                        resources.getString(R.string.input_auth_new_password_ok),
                        DialogInterface.OnClickListener { _, _ -> backActivity() })
                } else {
                    // The dialog's empty listener just closes it, leaving both fields filled for
                    // another try.
                    showDialog(this, null,
                        resources.getString(R.string.unregister_page_unmatch),
                        resources.getString(R.string.signup_page_dialog_ok),
                        DialogInterface.OnClickListener { _, _ -> })
                }
            }
        }
    }
}
