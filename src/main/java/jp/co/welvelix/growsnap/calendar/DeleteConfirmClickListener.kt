/*
 * Wires a click on the delete control to a confirmation prompt built from the dialog's string
 * resources; the deletion itself lives in deleteListener, which this class only hands on.
 */
package jp.co.welvelix.growsnap.calendar

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.showDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * thisApply supplies only the Context for the prompt, and dialog supplies its strings.
 */
class DeleteConfirmClickListener(
    private val thisApply: TextView,
    private val deleteListener: DialogInterface.OnClickListener,
    private val dialog: CalendarEventDialog,
    private val inlinedView: View,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The prompt is shown from a coroutine on the main dispatcher, so it is built on the UI
        // thread while onClick returns at once.
        GlobalScope.launch(Dispatchers.Main) {
            // Deletion runs only if the user presses OK, which calls deleteListener. The other
            // button goes to EmptyDialogClickListener.
            showDialog(
                thisApply.context,
                null,
                dialog.getString(R.string.calendar_event_delete_msg),
                dialog.getString(R.string.calendar_event_delete_ok_btn),
                deleteListener,
                dialog.getString(R.string.calendar_event_delete_ng_btn),
                EmptyDialogClickListener,
            )
        }
    }
}
