/*
 * Opens the height and weight edit dialog for one child, after logging an analytics event. The
 * owning dialog's isShowEditDialog flag blocks a second open until ChildInfoEditResultCallback or
 * ChildInfoEditDismissCallback clears it.
 */
package jp.co.welvelix.growsnap.component

import com.appsflyer.AppsFlyerLib

/**
 * 身長体重編集ダイアログ(GSOtherMemoryMeasurementsDialog) を呼び出すためのコールバック
 *
 */
class ChildInfoEditClickCallback(val dialog: GrowsnapDetailEditDialog): (Int?)->Unit {

    override fun invoke(accountChildrenId: Int?) {
        val context = dialog.context
        // If the context or the child id is null, nothing happens.
        if(!dialog.isShowEditDialog && context != null && accountChildrenId != null){
            dialog.isShowEditDialog = true
            AppsFlyerLib.getInstance().trackEvent(context, "tap_gs_item_edit_height_weight", null)
            GSOtherMemoryMeasurementsDialog(context, accountChildrenId, dialog.growsnapModel)
                .show(
                    ChildInfoEditResultCallback(this, accountChildrenId),
                    ChildInfoEditDismissCallback(this)
                )
        }

    }

}
