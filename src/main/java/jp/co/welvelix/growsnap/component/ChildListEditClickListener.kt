/*
 * Opens the child selection dialog, seeded with the owning dialog's current selectedFamilyList,
 * after logging an analytics event. The isShowEditDialog flag stops a second dialog from opening
 * until ChildListEditResultCallback or ChildListEditDismissCallback clears it.
 */
package jp.co.welvelix.growsnap.component

import android.view.View

import com.appsflyer.AppsFlyerLib

/**
 * 撮影している子供の編集ダイアログを呼び出すためのコールバック
 *
 */
class ChildListEditClickListener(val dialog: GrowsnapDetailEditDialog): View.OnClickListener {

    override fun onClick(view: View?) {
        val context = dialog.context
        if (context != null){
            if(!dialog.isShowEditDialog){
                dialog.isShowEditDialog = true
                AppsFlyerLib.getInstance().trackEvent(context, "tap_gs_item_edit_kids", null)
                // This dialog is passed to the result callback, which dismisses it.
                val childDialog = GsDetailEditChildDialog(context, dialog.selectedFamilyList)
                childDialog.show(
                    ChildListEditResultCallback(this, childDialog),
                    ChildListEditDismissCallback(this)
                )
            }
        }
    }
}
