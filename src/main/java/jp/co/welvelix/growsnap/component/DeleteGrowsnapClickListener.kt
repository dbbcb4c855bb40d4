/*
 * Handles the delete button of the detail edit dialog: it records a tap event with AppsFlyer, then
 * asks for confirmation, and leaves the deletion itself to the confirm listener.
 */
package jp.co.welvelix.growsnap.component

import android.view.View
import com.appsflyer.AppsFlyerLib
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.showDialog

/**
 * Reads the dialog's context and resources at tap time rather than at construction.
 */
internal class DeleteGrowsnapClickListener internal constructor(private val dialog: GrowsnapDetailEditDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        // Without a context, no event is tracked and no confirmation appears, so the tap is
        // silently ignored.
        val context = dialog.context ?: return
        // The event is recorded on every tap, before the user confirms or cancels.
        AppsFlyerLib.getInstance().trackEvent(context, "tap_gs_item_edit_delete", null)
        // The confirm listener receives this listener and the resolved context, which is never
        // null here.
        showDialog(context,
                dialog.resources.getString(R.string.app_exit_confirm_title),
                dialog.resources.getString(R.string.growsnap_detall_edit_delete_dialog_message),
                dialog.resources.getString(R.string.growsnap_detail_edit_delete_dialog_ok),
                DeleteConfirmDialogListener(dialog, context),
                dialog.resources.getString(R.string.growsnap_detail_edit_delete_dialog_no),
                DeleteCancelDialogListener())
    }
}
