/*
 * Reacts to the outcome of an email change confirmed on InputAuthNumberActivity, hiding the global
 * progress indicator first in both cases. On success the new address is written to the in-memory
 * user and then to the user table inside a UI coroutine. A dialog then sends the user to
 * MainActivity with the history stack cleared. On failure a dialog with a no-op button leaves the
 * user on the current screen.
 */
package jp.co.welvelix.growsnap

import android.content.DialogInterface
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.utils.appComponent

class EmailChangeResultHandler(private val activity: InputAuthNumberActivity) :
    (Boolean) -> Unit {

    override operator fun invoke(b: Boolean) {

        activity.showGlobalProgress(false)

        when (b) {
            true -> {
                // The in-memory user is changed before the coroutine runs; when activeUserData is
                // null, both this and the database update are skipped.
                activity.activeUserData?.email = activity.newEmail

                launchUI(activity) {
                    activity.activeUserData?.userId?.let {
                        activity.appComponent().userDao().updateEmail(
                            it, activity.newEmail
                        )
                    }
                    showDialog(
                        activity,
                        null,
                        activity.resources.getString(R.string.input_auth_change_email_dialog_msg),
                        activity.resources.getString(R.string.input_auth_change_email_dialog_ok),
                        DialogInterface.OnClickListener { _, _ ->
                            activity.clearHistoryStack()
                            // Pressing the button and dismissing the dialog lead to the same
                            // navigation.
                            activity.forwardActivity(MainActivity::class.java, false)
                        },
                        dismissListener = DialogInterface.OnDismissListener {
                            // ダイアログを消したときも
                            activity.clearHistoryStack()
                            activity.forwardActivity(MainActivity::class.java, false)
                        })
                }
            }
            false -> {
                asyncUI(activity) {
                    showDialog(
                        activity,
                        null,
                        activity.resources.getString(R.string.input_auth_change_email_dialog_fail_msg),
                        activity.resources.getString(R.string.input_auth_change_email_dialog_ok),
                        DialogInterface.OnClickListener { _, _ -> })
                }
            }

        }

    }

}
