/*
 * Screen for when a confirmation mail has not arrived: it resends the code and sends the user back
 * to InputAuthNumberActivity. onShow reads the isSignUp flag from the intent. onClickResendMail
 * uses that flag to pick the Cognito call, chooses a result message and shows it in a dialog. The
 * toolbar back button, system back, and the dialog's OK and dismiss all return through
 * backToInputAuthNumberActivity.
 */
package jp.co.welvelix.growsnap

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.showDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 「メールが届かない」画面のコントローラ
 */
class MailUndeliveredActivity : BaseActivity() {

    /**
     * Selects both the resend call and the parameters sent back to the auth-number screen.
     */
    private var isSignUp: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_mail_underivered)
        findViewById<View>(R.id.mailUnderiveredToolbar).findViewById<TextView>(R.id.toolbarTitleText).text =
            this.resources.getString(R.string.mail_undelivered_title)
        findViewById<View>(R.id.mailUnderiveredToolbar).findViewById<ImageButton>(R.id.toolbarBackImage)
            .setOnClickListener { backToInputAuthNumberActivity() }
    }

    override fun onShow() {
        super.onShow()
        // A missing extra yields false, so the forgot-password path and the "reset" parameter are
        // used.
        isSignUp = intent.getBooleanExtra("isSignUp", false)
    }

    override fun onBackPressed() {
        backToInputAuthNumberActivity()
    }

    fun onClickResendMail(view: View) {
        showGlobalProgress(true)
        // The network call runs off the main thread, and the progress and dialog updates are
        // posted back through asyncUI.
        GlobalScope.launch {
            //メールの再送を行い、成功時も失敗時もダイアログを表示して"認証番号の入力画面"に差し戻し
            val res =
                if (isSignUp) GrowsnapApplication.instance.cognitoManager!!.cognitoResendConfirmationCode(GrowsnapApplication.instance.user!!.userId)
                else GrowsnapApplication.instance.cognitoManager!!.cognitForgotPassword(GrowsnapApplication.instance.user!!.userId)

            var msg = this@MailUndeliveredActivity.resources.getString(R.string.mail_undelivered_resend_dialog_msg)
            // A null result keeps the success message, and any non-null result is treated as error
            // text.
            if (res != null) {
                msg = this@MailUndeliveredActivity.resources.getString(R.string.mail_undelivered_resend_failed_dialog_msg)
                //エラー対応したい場合はここに追記する
                Regex("LimitExceededException").find(res)?.apply {
                    msg = this@MailUndeliveredActivity.resources.getString(R.string.mail_undelivered_resend_failed_cognito_error_dialog_msg)
                }
            }
            asyncUI(this@MailUndeliveredActivity) {
                showGlobalProgress(false)
                showDialog(
                    this@MailUndeliveredActivity,
                    null,
                    msg,
                    this@MailUndeliveredActivity.resources.getString(R.string.mail_undelivered_resend_dialog_ok),
                    DialogInterface.OnClickListener { _, _ -> backToInputAuthNumberActivity() },
                    null, null,
                    dismissListener = DialogInterface.OnDismissListener { backToInputAuthNumberActivity() }
                )
            }
        }

    }
    /**
     * Sign-up passes isSignUp=true. Otherwise it passes value="reset". As a lambda field, it can
     * be used directly in click and dialog listeners.
     */
    private val backToInputAuthNumberActivity: () -> Unit = {
        val param = if (isSignUp) hashMapOf<String, Any>("isSignUp" to isSignUp) else hashMapOf<String, Any>("value" to "reset")
        forwardActivity(InputAuthNumberActivity::class.java, false, param)
    }
}
