/*
 * Opens the information input dialog on a copy of the template's model and applies the edited
 * model back on confirm, after cancelling the activity's running job. The isShowEditGSOptionDialog
 * flag lets only the first confirm or cancel act for each opening.
 */
package jp.co.welvelix.growsnap.edit

import android.view.View
import jp.co.welvelix.growsnap.GrowsnapEditorActivity
import jp.co.welvelix.growsnap.informationinput.InformationInputDialog

internal class InputOnClickListener(private val targetView: View, private val editingContext: EditingContext)
    : View.OnClickListener {

    override fun onClick(view: View) {
        editingContext.track("input")
        val activity = targetView.context as GrowsnapEditorActivity
        activity.job?.cancel()
        activity.job = null
        editingContext.isShowEditGSOptionDialog = true
        val manager = activity.supportFragmentManager
        // A copy is passed, so dialog edits reach the template only through the confirm callback
        // below.
        val dialog = InformationInputDialog.newInstance(editingContext.template.growsnapModel.copy())
        dialog.show(manager, "testDialog", editingContext.template.personLang == "en", { growsnapModel ->
            if(!editingContext.isShowEditGSOptionDialog)return@show
            // Clearing the flag makes a second confirm, or a confirm after cancel, return early.
            editingContext.isShowEditGSOptionDialog = false

            if (editingContext.template.growsnapModel != growsnapModel) {
                editingContext.saveState()
                // The shared previous model is rewritten only when it differs from the current
                // model, and then as a copy.
                if(EditingContext.oldGrowsnapModel != editingContext.template.growsnapModel) {
                    EditingContext.oldGrowsnapModel = editingContext.template.growsnapModel.copy()
                }
                editingContext.template.growsnapModel = growsnapModel
            }
            dialog.dismiss()
            // These fields are post-processed even when the model did not change.
            editingContext.editTextPostProcessing(listOf("title", "place", "person", "year", "month"))
        }, {
            editingContext.isShowEditGSOptionDialog = false
        })

    }
}
