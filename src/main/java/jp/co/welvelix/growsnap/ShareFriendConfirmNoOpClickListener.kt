package jp.co.welvelix.growsnap

import android.content.DialogInterface

/**
 * 友達シェアボタン押下時のダイアログ - OnClickListener <br/>
 */
internal object ShareFriendConfirmNoOpClickListener : DialogInterface.OnClickListener {
    // 何もしない
    override fun onClick(dialog: DialogInterface, which: Int) {
    }
}
