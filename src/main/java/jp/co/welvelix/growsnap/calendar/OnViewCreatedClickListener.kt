/*
 * Handles the save tap of a calendar event dialog. It first records an analytics event, then on
 * the main thread shows progress and either updates the existing event or registers a new one. On
 * failure it hides progress, shows an error toast and stops. On success it shows a confirmation
 * toast, stores the chosen start date in the dialog's targetDateTime and passes that value to the
 * dialog's completion callback.
 */
package jp.co.welvelix.growsnap.calendar

import android.view.View
import android.widget.Button
import android.widget.Toast
import com.appsflyer.AppsFlyerLib
import java.util.Date
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.component.DateSelectorView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class OnViewCreatedClickListener(private val button: Button, private val dialog: CalendarEventDialog) : View.OnClickListener {

    override fun onClick(view: View) {
        AppsFlyerLib.getInstance().trackEvent(button.context, "tap_event_calender_regist", null)
        GlobalScope.launch(Dispatchers.Main) {
            dialog.showProgress()
            // An accountCalendarId of -1 means the event has no calendar id yet, so it is
            // registered rather than updated.
            when (dialog.accountCalendarId != -1) {
                true -> {
                    val result = dialog.updateEventItem()
                    if (!result) {
                        dialog.dismissProgress()
                        Toast.makeText(button.context, R.string.calendar_event_save_ng_msg, Toast.LENGTH_SHORT).show()
                        // Returning here skips the completion callback, so the caller is not
                        // notified of a failed save.
                        return@launch
                    } else {
                        Toast.makeText(button.context, R.string.calendar_event_save_msg, Toast.LENGTH_SHORT).show()
                    }
                }
                false -> {
                    val result = dialog.registerEventItem()
                    if (!result) {
                        dialog.dismissProgress()
                        Toast.makeText(button.context, R.string.calendar_event_insert_ng_msg, Toast.LENGTH_SHORT).show()
                        return@launch
                    } else {
                        Toast.makeText(button.context, R.string.calendar_event_insert_msg, Toast.LENGTH_SHORT).show()
                    }
                }
            }

            val selectedCalendarDate = dialog.view!!.findViewById<DateSelectorView>(R.id.calendarEventDateSelectorFrom)
            // If the start selector or its date is null, the current time is stored instead.
            dialog.targetDateTime = selectedCalendarDate?.selectedValueDate?.time ?: Date().time

            dialog.dismissProgress()
            // Progress is hidden before the callback, so the callback runs with no spinner
            // showing.
            dialog.completeCallback?.invoke(dialog.targetDateTime)
        }
    }
}
