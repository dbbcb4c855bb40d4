/*
 * Clears the open-editor flag when the child selection dialog is dismissed.
 */
package jp.co.welvelix.growsnap.component

class ChildListEditDismissCallback(private val owner: ChildListEditClickListener) : () -> Unit {
    override fun invoke() {
        owner.dialog.isShowEditDialog = false
    }
}
