/*
 * Applies a new child selection: it clears the open-editor flag, stores the list, redraws the
 * owning dialog if its db is set, then closes the selection dialog.
 */
package jp.co.welvelix.growsnap.component

import jp.co.welvelix.growsnap.db.model.TagData

class ChildListEditResultCallback(
    private val owner: ChildListEditClickListener,
    private val childDialog: GsDetailEditChildDialog
): (List<TagData>) -> Unit {

    override fun invoke(familyList: List<TagData>) {
        owner.dialog.isShowEditDialog = false
        owner.dialog.selectedFamilyList = familyList
        owner.dialog.db?.let {
            owner.dialog.setContent(it, true, false)
        }
        childDialog.dismiss()
    }
}
