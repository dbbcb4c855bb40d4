/*
 * Clears the open-editor flag when the measurements dialog is dismissed, so the next edit can
 * open.
 */
package jp.co.welvelix.growsnap.component

class ChildInfoEditDismissCallback(private val owner: ChildInfoEditClickCallback) : () -> Unit {
    override fun invoke() {
        owner.dialog.isShowEditDialog = false
    }
}
