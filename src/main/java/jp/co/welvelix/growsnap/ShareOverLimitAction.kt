/*
 * Shows a dialog with one OK button saying that the share limit has been exceeded.
 */
package jp.co.welvelix.growsnap

import android.content.DialogInterface

import jp.co.welvelix.growsnap.common.showDialog

/**
 * みまもシェアの上限を超えている場合動作
 */
class ShareOverLimitAction (private val activity: MainActivity) {

    fun show() {
        // The fixed value 40 fills the message's format argument, and the OK listener does
        // nothing.
        showDialog(activity, null,
            activity.getString(R.string.share_dialog_over_limit_msg, 40),
            activity.getString(R.string.share_dialog_ok_button),
            DialogInterface.OnClickListener { dialog, which ->
            }
        )
    }
}
