/*
 * Callback for the end of a text edit that receives a success flag: on success it redraws the
 * editing context, and on failure it shows the update-failed message as a long toast.
 */
package jp.co.welvelix.growsnap.edit

import android.widget.Toast
import jp.co.welvelix.growsnap.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class EditTextCompleteCallback(private val editingContext: EditingContext)
    : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if (result) {
            editingContext.redraw()
        } else {
            // The toast is shown from a main-dispatcher coroutine, so this failure path can be
            // called from any thread.
            GlobalScope.launch(Dispatchers.Main) {
                Toast.makeText(editingContext.context,
                    editingContext.context.resources.getText(R.string.editor_text_update_failed),
                    Toast.LENGTH_LONG)
                    .show()
            }
        }
    }
}
