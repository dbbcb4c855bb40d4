/*
 * Dialog button listener whose click does nothing; one shared stateless instance serves every
 * dialog.
 */
package jp.co.welvelix.growsnap.edit

import android.content.DialogInterface

internal object CloseCancelListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {}
}
