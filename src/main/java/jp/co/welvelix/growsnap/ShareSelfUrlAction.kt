/*
 * Shows a dialog with one OK button telling the user the share URL is their own.
 */
package jp.co.welvelix.growsnap

import android.content.DialogInterface

import jp.co.welvelix.growsnap.common.showDialog

/**
 * 自分のシェアURLであることを告げる
 */
class ShareSelfUrlAction (private val activity: MainActivity) {
    fun show() {
        // The OK listener has an empty body, so the click triggers nothing more.
        showDialog(activity, null,
            activity.getString(R.string.share_dialog_self_url_msg),
            activity.getString(R.string.share_dialog_ok_button),
            DialogInterface.OnClickListener { dialog, which ->
            }
        )
    }
}
