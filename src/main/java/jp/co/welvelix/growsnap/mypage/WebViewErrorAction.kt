/*
 * Shows an untitled error dialog when the web view fails to load. The dialog has a message and a
 * close button, both taken from string resources. Pressing the close button calls backActivity on
 * the activity to return to the previous screen, and dismissing the dialog calls it too.
 */
package jp.co.welvelix.growsnap.mypage

import android.content.DialogInterface

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.common.getStringFromResource

internal class WebViewErrorAction(private val activity: MyPageV2Activity) : () -> Unit {

    override fun invoke() {
        // エラーメッセージを表示し、閉じたら前の画面に戻るダイアログ
        showDialog(
            activity,
            null,
            // タイトルはなし、内容はエラーメッセージ、ボタンのテキストは閉じる
            getStringFromResource(R.string.web_view_error_dialog_message),
            getStringFromResource(R.string.web_view_error_dialog_close),
            DialogInterface.OnClickListener { _, _ ->
                // 前の画面に戻る
                activity.backActivity()
            },
            null,
            null,
            DialogInterface.OnDismissListener {
                // 前の画面に戻る
                activity.backActivity()
            })
    }
}
