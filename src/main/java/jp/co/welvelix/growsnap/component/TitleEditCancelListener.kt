/*
 * Clears the dialog's edit-in-progress flag when the title editor is cancelled.
 */
package jp.co.welvelix.growsnap.component

internal class TitleEditCancelListener(private val listener: TitleEditClickListener) : () -> Unit {
    override fun invoke() {
        listener.dialog.isShowEditDialog = false
    }
}
