/*
 * Click listener whose onClick ignores its arguments and does nothing.
 */
package jp.co.welvelix.growsnap.calendar

import android.content.DialogInterface

object EmptyDialogClickListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        // Through
    }
}
