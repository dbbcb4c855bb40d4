/*
 * Handles a tap that opens a message-editing sub-dialog over a GrowsnapDetailEditDialog and
 * records the tap as an AppsFlyer event. The parent's isShowEditDialog flag is set before opening
 * and cleared in both callbacks, so repeated taps are ignored meanwhile.
 */
package jp.co.welvelix.growsnap.component

import android.view.View
import com.appsflyer.AppsFlyerLib
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial

class MessageEditClickListener(private val dialog: GrowsnapDetailEditDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        val context = dialog.context ?: return
        if (!dialog.isShowEditDialog) {
            dialog.isShowEditDialog = true
            AppsFlyerLib.getInstance().trackEvent(context, "tap_gs_item_edit_message", null)
            val memoryDialog = GsOtherMemoryMessageDialog(context, dialog.growsnapModel)
            memoryDialog.show(
                { growsnap: GrowsnapModelPartial ->
                    dialog.isShowEditDialog = false
                    dialog.growsnapModel = growsnap
                    // The new model is redrawn only when db is non-null; otherwise it is stored
                    // but not shown.
                    dialog.db?.let { dialog.setContent(it, false, false) }
                    memoryDialog.dismiss()
                },
                {
                    dialog.isShowEditDialog = false
                })
        }
    }

}
