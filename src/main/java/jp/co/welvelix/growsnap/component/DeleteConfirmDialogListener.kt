/*
 * Starts deletion when the confirm dialog's button is clicked. It shows a progress indicator, then
 * asks the API to delete the edited entry. Result handling goes to DeleteConfirmCallback, which
 * keeps this listener and the indicator so later steps can reach the edit dialog.
 */
package jp.co.welvelix.growsnap.component

import android.content.Context
import android.content.DialogInterface
import jp.co.welvelix.growsnap.api.Api

class DeleteConfirmDialogListener(val dialog: GrowsnapDetailEditDialog,
                                  private val context: Context) : DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val globalProgress = GlobalProgress(context)
        globalProgress.show()
        // account_growsnap_id must be set, since !! throws when it is null.
        Api.deleteGrowsnap(this.dialog.growsnapModel.account_growsnap_id!!, DeleteConfirmCallback(this, globalProgress))
    }

    override fun onCancel(dialog: DialogInterface) {

    }
}
