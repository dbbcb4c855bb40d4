/*
 * Singleton click listener for a dialog; its onClick ignores every button.
 */
package jp.co.welvelix.growsnap.family

import android.content.DialogInterface

object BackWarnDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        // 何もしない
    }
}
