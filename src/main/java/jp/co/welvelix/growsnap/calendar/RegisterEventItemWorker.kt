/*
 * Builds a calendar registration request from the dialog's ids, name field, date selectors and
 * selected tags, then sends it with Api.registerCalendar. The result is reported only by resuming
 * the given continuation with true or false, not by a return value. A missing date, a null service
 * or a non-"200" response each resume with false. On a "200" response the calendar list is
 * reloaded through the application service, and the continuation is resumed with that reload's
 * result.
 */
package jp.co.welvelix.growsnap.calendar

import android.widget.CheckBox
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.RegisterCalendarModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.component.DateSelectorView
import jp.co.welvelix.growsnap.component.EllipsisEditTextView
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class RegisterEventItemWorker(
    private val continuation: Continuation<Boolean>,
    private val dialog: CalendarEventDialog
) {

    suspend fun run() {
        val param = RegisterCalendarModel()
        param.accountListId = GrowsnapApplication.instance.user.accountListId
        param.hash = GrowsnapApplication.instance.hash
        param.accountCalendarId = dialog.accountCalendarId
        param.calendarListId = dialog.calendarListId
        param.name =
            dialog.view!!.findViewById<EllipsisEditTextView>(R.id.calendarEventName).text
        // If no start date is selected, the continuation is resumed with false and run returns
        // before any request is sent.
        param.startDate = dialog.view!!
            .findViewById<DateSelectorView>(R.id.calendarEventDateSelectorFrom)
            .selectedValueDateString ?: run {
            continuation.resume(false)
            return
        }

        val calendarEventDateCheck = dialog.view!!.findViewById<CheckBox>(R.id.calendarEventDateCheck)
        // If the box is unchecked, the finish date is read from the start selector, so the event
        // starts and ends on the same date.
        val findViewById = when (calendarEventDateCheck.isChecked) {
            true -> {
                dialog.view!!.findViewById<DateSelectorView>(R.id.calendarEventDateSelectorTo)
            }
            else -> {
                dialog.view!!.findViewById<DateSelectorView>(R.id.calendarEventDateSelectorFrom)
            }
        }
        param.finishDate = findViewById.selectedValueDateString ?: run {
            continuation.resume(false)
            return
        }

        // Only tags marked selected are sent, as a list of their accountTagId values.
        param.accountTagId = dialog.bindChildDataList.filter { it.selected }.map { it.accountTagId }
        val result = Api.registerCalendar(param)
        // The response code is compared as the string "200". A null result takes the else branch.
        if (result?.code == "200") {
            val growsnapService = GrowsnapApplication.instance.growsnapService
            if (growsnapService == null) {
                continuation.resume(false)
                return
            }
            // The continuation is resumed inside this callback, so run can return before the
            // refresh finishes.
            growsnapService.setCalendarList {
                if (it) {
                    continuation.resume(true)
                } else {
                    continuation.resume(false)
                }
            }
        } else {
            // If the result is null, an empty string is logged.
            Log.log(result?.message ?: "")
            continuation.resume(false)
        }
    }
}
