/*
 * Clears the open-editor flag when this date dialog is dismissed.
 */
package jp.co.welvelix.growsnap.component

class DurationEditDismissCallback(private val owner: DurationEditClickListener) : () -> Unit {
    override fun invoke() {
        owner.dialog.isShowEditDialog = false
    }
}
