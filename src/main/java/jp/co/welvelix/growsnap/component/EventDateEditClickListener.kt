/*
 * Opens the event date dialog with its flag set to true for the current model, after logging an
 * analytics event. The isShowEditDialog flag blocks a second open until
 * EventDateEditResultCallback or EventDateEditDismissCallback clears it.
 */
package jp.co.welvelix.growsnap.component

import android.view.View

import com.appsflyer.AppsFlyerLib

/**
 * 撮影開始日時の編集ダイアログを呼び出すためのコールバック
 *
 */
class EventDateEditClickListener(val dialog: GrowsnapDetailEditDialog): View.OnClickListener {
    override fun onClick(view: View?) {
        val context = dialog.context
        if (context != null){
            if(!dialog.isShowEditDialog){
                dialog.isShowEditDialog = true
                AppsFlyerLib.getInstance().trackEvent(context, "tap_gs_item_edit_date_start", null)
                val eventDateDialog = GsDetailEditEventDateDialog(context, dialog.growsnapModel,true)
                // This dialog is passed to the result callback, which dismisses it.
                eventDateDialog.show(
                    EventDateEditResultCallback(this, eventDateDialog),
                    EventDateEditDismissCallback(this)
                )
            }
        }

    }
}
