/*
 * Asks for confirmation before resetting the editor. It builds an alert dialog from string
 * resources. Only the positive button records the "reset" event and calls reset, while the
 * negative button does nothing.
 */
package jp.co.welvelix.growsnap.edit

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.getStringFromResource

internal class ResetOnClickListener(private val targetView: View, private val editingContext: EditingContext)
    : View.OnClickListener {

    override fun onClick(view: View) {
        val msg = getStringFromResource(R.string.editor_reset_confirm_message)
        val yes = getStringFromResource(R.string.editor_reset_confirm_reset)
        val cancel = getStringFromResource(R.string.editor_reset_confirm_cancel)
        AlertDialog.Builder(targetView.context)
                .setMessage(msg)
                .setPositiveButton(yes, DialogInterface.OnClickListener { _, _ ->
                    editingContext.track("reset")
                    // Tracking comes first, so each confirmed reset is recorded before the state
                    // is cleared.
                    editingContext.reset()
                })
                .setNegativeButton(cancel, ResetCancelListener)
                .show()
    }
}
