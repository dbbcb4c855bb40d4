package jp.co.welvelix.growsnap

import android.content.DialogInterface

/**
 * 年賀状モード時のシェア警告ダイアログのOKボタンのリスナ<br />
 */
internal object ShareButtonNoOpClickListener : DialogInterface.OnClickListener {
    // 何もしない
    override fun onClick(di: DialogInterface, i: Int) {}
}
