/*
 * Runs the event deletion once the user confirms, showing progress during the call and then a
 * toast for the result. On failure it calls cancelCallback and closes the dialog; on success it
 * calls completeCallback with the dialog's targetDateTime.
 */
package jp.co.welvelix.growsnap.calendar

import android.content.DialogInterface
import android.view.View
import android.widget.Toast
import jp.co.welvelix.growsnap.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class OnDeleteClickListener (
    private val dialog: CalendarEventDialog,
    private val inlinedView: View
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        GlobalScope.launch(Dispatchers.Main) {

            // Progress appears before the deletion result is awaited and is dismissed on both
            // paths below.
            dialog.showProgress()
            val isOk = dialog.deleteEventItem()
            if (!isOk) {
                dialog.dismissProgress()
                Toast.makeText(
                    inlinedView.context,
                    R.string.calendar_event_delete_ng_msg, Toast.LENGTH_SHORT
                ).show()
                dialog.cancelCallback?.invoke()
                dialog.dismiss()
                // Leaves the coroutine so that the success toast and completeCallback are skipped.
                return@launch
            }
            dialog.dismissProgress()
            Toast.makeText(
                inlinedView.context,
                R.string.calendar_event_delete_ok_msg, Toast.LENGTH_SHORT
            ).show()
            dialog.completeCallback?.invoke(dialog.targetDateTime)
        }
    }
}
