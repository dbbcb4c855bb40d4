/*
 * Clears the open-editor flag when the date dialog opened by EventDateEditClickListener is
 * dismissed.
 */
package jp.co.welvelix.growsnap.component

class EventDateEditDismissCallback(private val owner: EventDateEditClickListener): () -> Unit {
    override fun invoke() {
        owner.dialog.isShowEditDialog = false
    }
}
