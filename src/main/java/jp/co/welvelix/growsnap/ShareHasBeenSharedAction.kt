/*
 * Tells the user the share has already been made, in a dialog with one OK button that names the
 * share result.
 */
package jp.co.welvelix.growsnap

import android.content.DialogInterface

import jp.co.welvelix.growsnap.api.model.ShareApproveReceiveModel
import jp.co.welvelix.growsnap.common.showDialog

/**
 * 共有済み
 */
class ShareHasBeenSharedAction (
    private val activity: MainActivity,
    private val shareResult: ShareApproveReceiveModel
) {
    fun show() {
        // shareResult.name fills the message string's format argument, and the OK listener does
        // nothing further.
        showDialog(activity, null,
            activity.getString(R.string.share_dialog_has_been_shared_msg, shareResult.name),
            activity.getString(R.string.share_dialog_ok_button),
            DialogInterface.OnClickListener { dialog, which ->
            }
        )
    }
}
