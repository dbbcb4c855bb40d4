/*
 * Handles a tap that opens a place-editing sub-dialog over a GrowsnapDetailEditDialog and records
 * it as an AppsFlyer event. The parent's isShowEditDialog flag stays set until the sub-dialog's
 * first or second callback runs.
 */
package jp.co.welvelix.growsnap.component

import android.view.View
import com.appsflyer.AppsFlyerLib
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial

class PlaceEditClickListener(private val dialog: GrowsnapDetailEditDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        val context = dialog.context ?: return

        // 重複クリックの防止
        if (!dialog.isShowEditDialog) {
            dialog.isShowEditDialog = true
            AppsFlyerLib.getInstance().trackEvent(context, "tap_gs_item_edit_spot", null)
            val placeDialog = GsOtherMemoryPlaceDialog(context, dialog.growsnapModel)
            placeDialog.show(
                { growsnap: GrowsnapModelPartial ->
                    dialog.isShowEditDialog = false
                    dialog.growsnapModel = growsnap
                    // setContent is skipped when db is null, so the stored model is then not
                    // redrawn.
                    dialog.db?.let { dialog.setContent(it, false, false) }
                    placeDialog.dismiss()
                },
                {
                    // The second callback clears only the flag, leaving the parent's model and
                    // content unchanged.
                    dialog.isShowEditDialog = false
                })
        }
    }

}
