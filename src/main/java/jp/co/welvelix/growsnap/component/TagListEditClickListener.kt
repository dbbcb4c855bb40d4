/*
 * Opens the tag editor with the current tag selection. The isShowEditDialog flag blocks a second
 * editor until the result or cancel listener clears it.
 */
package jp.co.welvelix.growsnap.component

import android.view.View

internal class TagListEditClickListener(val dialog: GrowsnapDetailEditDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        if (dialog.context != null) {
            if (!dialog.isShowEditDialog) {
                dialog.isShowEditDialog = true
                val tagDialog = GsDetailEditTagDialog(dialog.context!!, dialog.selectedTagList)
                tagDialog.show(TagListEditResultListener(this, tagDialog), TagListEditCancelListener(this))
            }
        }
    }
}
