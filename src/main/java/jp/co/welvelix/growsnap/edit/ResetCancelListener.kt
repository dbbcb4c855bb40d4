/*
 * Negative-button listener for the reset confirmation; its empty body leaves the editor untouched.
 */
package jp.co.welvelix.growsnap.edit

import android.content.DialogInterface

internal object ResetCancelListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {}
}
