/*
 * Handles the delete request's outcome: on success it reloads the list through
 * DeleteReloadCallback, which finishes up; on failure it only hides the progress indicator.
 */
package jp.co.welvelix.growsnap.component

import jp.co.welvelix.growsnap.common.GrowsnapApplication

internal class DeleteConfirmCallback(val listener: DeleteConfirmDialogListener,
                                     val globalProgress: GlobalProgress) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            GrowsnapApplication.instance.growsnapService!!.setGrowsnapList(DeleteReloadCallback(this))
        } else {
            globalProgress.dismiss()
        }
    }
}
