/*
 * Opens the event date dialog for the owning dialog's current model, after logging an analytics
 * event. The isShowEditDialog flag blocks a second open until DurationEditResultCallback or
 * DurationEditDismissCallback clears it.
 */
package jp.co.welvelix.growsnap.component

import android.view.View

import com.appsflyer.AppsFlyerLib

/**
 * 撮影終了日時の編集ダイアログを呼び出すためのコールバック
 *
 */
class DurationEditClickListener(val dialog: GrowsnapDetailEditDialog): View.OnClickListener {

    override fun onClick(view: View?) {
        val context = dialog.context
        if (context != null){
            if(!dialog.isShowEditDialog){
                dialog.isShowEditDialog = true
                AppsFlyerLib.getInstance().trackEvent(context, "tap_gs_item_edit_date_end", null)
                // Passing false is the only constructor difference from
                // EventDateEditClickListener, which passes true.
                val eventDateDialog = GsDetailEditEventDateDialog(context, dialog.growsnapModel,false)
                eventDateDialog.show(
                    DurationEditResultCallback(this, eventDateDialog),
                    DurationEditDismissCallback(this)
                )
            }
        }
    }
}
