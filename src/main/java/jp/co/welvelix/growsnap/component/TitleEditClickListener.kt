/*
 * Sets the shared edit flag, records a tap event through AppsFlyer, then opens the title editor
 * for the current model when a context exists. The result and cancel listeners clear the flag
 * again.
 */
package jp.co.welvelix.growsnap.component

import android.view.View
import com.appsflyer.AppsFlyerLib

internal class TitleEditClickListener(val dialog: GrowsnapDetailEditDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        if (!dialog.isShowEditDialog) {
            dialog.isShowEditDialog = true
            AppsFlyerLib.getInstance().trackEvent(dialog.context, "tap_gs_item_edit_title", null)
            dialog.context?.apply {
                val titleDialog = GsDetailEditTitleDialog(this, dialog.growsnapModel)
                // Here this is the context, so the listener itself is passed by its label.
                titleDialog.show(TitleEditResultListener(this@TitleEditClickListener, this, titleDialog), TitleEditCancelListener(this@TitleEditClickListener))
            }
        }
    }
}
