/*
 * Logs the user out from the my-page activity once the logout confirmation is accepted. It sends
 * two empty strings to Api.updateSnsToken without waiting for the reply, turns off the locally
 * stored event-notification settings, and then calls AuthorityManager.signout. The sign-out
 * callback shows a completion dialog, and both its OK button and its dismissal clear the active
 * user and history before opening SignInActivity.
 */
package jp.co.welvelix.growsnap.mypage

import android.content.DialogInterface
import android.content.Intent

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.SignInActivity
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.asyncUI
import jp.co.welvelix.growsnap.common.AuthorityManager
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.utils.SharedPrefUtil

internal class LogoutClickListener(val owner: MyPageV2Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The call is not awaited and LogoutSnsTokenCallback ignores its result, so logout goes on
        // whether or not this request succeeds.
        Api.updateSnsToken("", "", LogoutSnsTokenCallback)
        val util = SharedPrefUtil(owner)
        // Both notification preferences are reset before sign-out starts, so they are cleared even
        // if sign-out later reports a problem.
        util.setNeedEventNotification(false)
        util.setEventNotificationAccountListId(-1)
        // The signout argument is never read, so the completion dialog appears whatever result is
        // passed back.
        AuthorityManager.signout { signout ->
            owner.asyncUI {
                showDialog(
                    owner,
                    owner.resources.getString(R.string.mypage_logout_complete_title),
                    owner.resources.getString(R.string.mypage_logout_complete_msg),
                    owner.resources.getString(R.string.mypage_logout_complete_ok),
                    DialogInterface.OnClickListener { dialog, which ->
                        owner.clearActiveUser()
                        owner.clearHistoryStack()
                        // CLEAR_TASK together with NEW_TASK makes SignInActivity the root of a
                        // fresh task, so Back cannot return to the logged-in screens.
                        owner.forwardActivity(
                            SignInActivity::class.java,
                            false,
                            flags = listOf(Intent.FLAG_ACTIVITY_CLEAR_TASK, Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    },
                    null, null,
                    DialogInterface.OnDismissListener {
                        // The dismiss listener repeats the OK steps, so closing the dialog in any
                        // way still leads to the sign-in screen.
                        owner.clearActiveUser()
                        owner.clearHistoryStack()
                        owner.forwardActivity(
                            SignInActivity::class.java,
                            false,
                            flags = listOf(Intent.FLAG_ACTIVITY_CLEAR_TASK, Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    }
                )
            }
        }
    }
}
