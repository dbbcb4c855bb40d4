/*
 * Dialog click listener whose handler ignores both the dialog and the pressed button index.
 */
package jp.co.welvelix.growsnap

import android.content.DialogInterface

internal object BackPressedNoOpListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // 余計なことをしない
    }
}
