/*
 * A task run as a plain () -> Unit that shows a dialog built from the error message and close
 * strings; the dialog's button listener calls onGstop on the activity the task was built with.
 */
package jp.co.welvelix.growsnap

import android.content.DialogInterface

import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.common.showDialog

/**
 * Webページの読み込みエラー: メッセージを表示し、閉じたらホームに戻る
 */
internal class WebViewErrorTask(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        showDialog(
            activity,
            null,
            getStringFromResource(R.string.web_view_error_dialog_message),
            getStringFromResource(R.string.web_view_error_dialog_close),
            DialogInterface.OnClickListener { _, _ ->
                activity.onGstop()
            })
    }
}
