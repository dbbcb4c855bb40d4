/*
 * Applies a saved measurement edit to the owning dialog and clears its open-editor flag.
 */
package jp.co.welvelix.growsnap.component

import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial

class ChildInfoEditResultCallback(
    private val owner: ChildInfoEditClickCallback,
    private val accountChildrenId: Int
): (GrowsnapModelPartial) -> Unit {

    override fun invoke(gsModelPartial: GrowsnapModelPartial) {
        owner.dialog.isShowEditDialog = false
        // The model is replaced before the list refresh for the child id captured at click time.
        owner.dialog.growsnapModel = gsModelPartial
        owner.dialog.updateChildList(accountChildrenId!!)

    }
}
