/*
 * Applies an edited date: it clears the open-editor flag, stores the model, redraws the owning
 * dialog when db is set, then closes the date dialog.
 */
package jp.co.welvelix.growsnap.component

import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.common.checkEventDate

class DurationEditResultCallback(
    private val owner: DurationEditClickListener,
    private val eventDateDialog: GsDetailEditEventDateDialog
): (GrowsnapModelPartial) -> Unit {
    override fun invoke(model: GrowsnapModelPartial) {
        owner.dialog.isShowEditDialog = false
        // If checkEventDate returns null, the model is kept as edited.
        owner.dialog.growsnapModel = checkEventDate(model) ?: model
        owner.dialog.db?.let {
            owner.dialog.setContent(it, false, false)
        }
        eventDateDialog.dismiss()
    }
}
