/*
 * Applies the tags chosen in the tag editor. It clears the edit flag, stores the selection on the
 * dialog and redraws the dialog's content when a database is present. It then closes the editor.
 */
package jp.co.welvelix.growsnap.component

import jp.co.welvelix.growsnap.db.model.TagData

internal class TagListEditResultListener(private val listener: TagListEditClickListener,
                                         private val tagDialog: GsDetailEditTagDialog) : (List<TagData>) -> Unit {
    override fun invoke(selected: List<TagData>) {
        listener.dialog.isShowEditDialog = false
        listener.dialog.selectedTagList = selected
        listener.dialog.db?.apply {
            listener.dialog.setContent(this, false, false)
        }
        tagDialog.dismiss()
    }
}
