/*
 * Implements a dialog's click and cancel listeners with empty handlers, so neither event does any
 * work.
 */
package jp.co.welvelix.growsnap.component

import android.content.DialogInterface

class DeleteCancelDialogListener : DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {

    }

    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
