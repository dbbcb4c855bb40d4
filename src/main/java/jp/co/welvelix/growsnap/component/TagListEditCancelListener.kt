/*
 * Clears the dialog's edit-in-progress flag when the tag editor is cancelled.
 */
package jp.co.welvelix.growsnap.component

internal class TagListEditCancelListener(private val listener: TagListEditClickListener) : () -> Unit {
    override fun invoke() {
        listener.dialog.isShowEditDialog = false
    }
}
