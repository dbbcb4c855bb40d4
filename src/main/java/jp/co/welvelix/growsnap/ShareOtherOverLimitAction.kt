/*
 * Shows a dialog with one OK button saying that sharing failed because another user is over their
 * limit.
 */
package jp.co.welvelix.growsnap

import android.content.DialogInterface

import jp.co.welvelix.growsnap.common.showDialog

/**
 * 他ユーザーが上限の為シェア失敗時の動作
 */
class ShareOtherOverLimitAction (private val activity: MainActivity) {

    fun show() {
        // Its OK listener is empty, so nothing else happens on click.
        showDialog(activity, null,
            activity.getString(R.string.share_dialog_other_over_limit_msg),
            activity.getString(R.string.share_dialog_ok_button),
            DialogInterface.OnClickListener { dialog, which ->
            }
        )
    }
}
