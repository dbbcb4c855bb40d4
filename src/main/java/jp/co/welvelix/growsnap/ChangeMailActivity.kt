/*
 * Lets the user change the account email. The button handler checks the typed address, shows the
 * progress overlay and asks AuthorityManager to change the email. On success it opens
 * InputAuthNumberActivity with the address in the newEmail extra; otherwise it shows a
 * send-failure dialog.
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
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.component.TwoByteOnlyEditText

/**
 * メールアドレス変更画面: 新しいアドレスへ確認コードを送り、認証番号入力画面 (CHANGE_EMAIL) へ進む
 */
class ChangeMailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_mail)

        val toolbar = findViewById<View>(R.id.changeMailToolbar)
        toolbar.findViewById<TextView>(R.id.toolbarTitleText).text = resources.getString(R.string.mypage_item_email)
        toolbar.findViewById<ImageButton>(R.id.toolbarBackImage).setOnClickListener { backActivity() }
    }

    fun onClickChangeMailButton(view: View) {
        val newEmail = findViewById<TwoByteOnlyEditText>(R.id.changeMailEmailText).text.toString()
        // An empty field, or one that fails checkMailAddress, only shows a toast: no request is
        // sent and the overlay never appears.
        if (TextUtils.isEmpty(newEmail) || !checkMailAddress(newEmail)) {
            Toast.makeText(this, resources.getString(R.string.signup_page_error_email), Toast.LENGTH_LONG).show()
            return
        }

        showGlobalProgress(true)
        // The overlay is hidden inside the result callback in both cases, so it covers the screen
        // until AuthorityManager answers.
        AuthorityManager.changeEmail(newEmail) { isSuccess ->
            launchUI {
                showGlobalProgress(false)
                if (isSuccess) {
                    // 確認コードを新しいアドレスへ送信済み
                    forwardActivity(InputAuthNumberActivity::class.java, extra = hashMapOf<String, Any>("newEmail" to newEmail))
                } else {
                    showDialog(this, null,
                        resources.getString(R.string.mail_undelivered_resend_failed_dialog_msg),
                        resources.getString(R.string.signup_page_dialog_ok),
                        DialogInterface.OnClickListener { _, _ -> })
                }
            }
        }
    }
}
