/*
 * Applies an edited date the same way DurationEditResultCallback does: it clears the flag, stores
 * the model, redraws when db is set, and closes the date dialog.
 */
package jp.co.welvelix.growsnap.component

import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.common.checkEventDate

class EventDateEditResultCallback(
    private val owner: EventDateEditClickListener,
    private val eventDateDialog: GsDetailEditEventDateDialog
): (GrowsnapModelPartial) -> Unit {
    override fun invoke(model: GrowsnapModelPartial) {
        owner.dialog.isShowEditDialog = false
        // If checkEventDate returns null, the edited model is kept unchanged.
        owner.dialog.growsnapModel = checkEventDate(model) ?: model
        owner.dialog.db?.let {
            owner.dialog.setContent(it, false, false)
        }
        eventDateDialog.dismiss()
    }
}
