/*
 * Reacts to the outcome of a password change on InputAuthNumberActivity after hiding the global
 * progress indicator. True stores the new password through the activity and shows a dialog whose
 * button or dismissal forwards to SignInActivity. False shows a plain alert with the shared
 * change-failure message, and null does nothing further.
 */
package jp.co.welvelix.growsnap

import android.app.AlertDialog
import android.content.DialogInterface
import jp.co.welvelix.growsnap.common.showDialog

class PasswordChangeResultHandler(private val activity: InputAuthNumberActivity, private val newPassword: String) :
    (Boolean?) -> Unit {
    override fun invoke(b: Boolean?) {
        activity.showGlobalProgress(false)
        when (b) {
            true -> {
                // The password is stored before the dialog appears, so it is already set whichever
                // way the dialog is closed.
                activity.setPassword(newPassword)
                asyncUI(activity) {
                    showDialog(
                        activity,
                        null,
                        activity.resources.getString(R.string.input_auth_new_password_setting),
                        activity.resources.getString(R.string.input_auth_new_password_ok),
                        DialogInterface.OnClickListener { _, _ ->
                            activity.forwardActivity(
                                SignInActivity::class.java,
                                false
                            )
                        },
                        dismissListener = DialogInterface.OnDismissListener {
                            // ダイアログを消したときも
                            activity.forwardActivity(SignInActivity::class.java, false)
                        })

                }
            }
            false -> {
                launchUI(activity) {
                    val builder = AlertDialog.Builder(activity)
                    builder.setMessage(activity.resources.getString(R.string.input_auth_change_email_dialog_fail_msg))
                    builder.setPositiveButton(android.R.string.yes) { _, _ -> }
                    builder.create().show()
                }
            }
            else -> {}
        }
    }

}
