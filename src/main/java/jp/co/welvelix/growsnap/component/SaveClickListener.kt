/*
 * Saves the edit dialog's changes on click. It shows a progress indicator, rebuilds the model's
 * tag id list from the selected family and tag entries, then launches either a thumbnail save or a
 * plain field update on a GlobalScope coroutine. Each coroutine gets this listener and the
 * indicator, so it can reach the dialog and dismiss the indicator.
 */
package jp.co.welvelix.growsnap.component

import android.view.View
import java.util.ArrayList
import jp.co.welvelix.growsnap.db.model.GrowsnapListData
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class SaveClickListener(val dialog: GrowsnapDetailEditDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        // Without a context nothing happens, not even the indicator.
        if (dialog.context != null) {
            val progress = GlobalProgress(dialog.context!!)
            if (dialog.activity != null) {
                progress.ownerActivity = dialog.activity!!
            }
            progress.show()
            // A fresh list drops ids from earlier saves; family ids are added before tag ids.
            dialog.growsnapModel.account_tag_id = ArrayList()
            dialog.selectedFamilyList.forEach {
                dialog.growsnapModel.account_tag_id?.add(it.accountTagId)
            }
            dialog.selectedTagList.forEach {
                dialog.growsnapModel.account_tag_id?.add(it.accountTagId)
            }
            if (GrowsnapListData().needUpdateThumbnail(dialog.db!!, dialog.growsnapModel.account_growsnap_id!!, dialog.growsnapModel)) {
                GlobalScope.launch { SaveThumbnailCoroutine(this@SaveClickListener, progress).run() }
            } else {
                GlobalScope.launch { SaveUpdateCoroutine(this@SaveClickListener, progress)(this) }
            }
        }
    }
}
