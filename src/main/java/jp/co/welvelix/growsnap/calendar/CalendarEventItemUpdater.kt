/*
 * Builds an update request for an existing calendar event and sends it with Api.updateCalendar; on
 * success, it waits for the service to reload the calendar list. The ids, the design category and
 * the growsnap id come from currentData, while the name, dates and selected tags are read from the
 * dialog's view. The dialog's view must exist when update runs, because requireView throws
 * otherwise. An unselected date returns false before anything is sent.
 */
package jp.co.welvelix.growsnap.calendar

import android.widget.CheckBox

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.UpdateCalendarModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.component.DateSelectorView
import jp.co.welvelix.growsnap.component.EllipsisEditTextView
import jp.co.welvelix.growsnap.db.model.CalendarData

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * イベントアイテムの更新
 */
internal class CalendarEventItemUpdater(
    private val currentData: CalendarData,
    private val dialog: CalendarEventDialog
) {
    /**
     * Returns false if a date is unselected or the API call does not return code "200"; otherwise
     * returns the result of the calendar list refresh.
     */
    suspend fun update(): Boolean {
        val updateCalendarModel = UpdateCalendarModel()
        updateCalendarModel.accountListId = GrowsnapApplication.instance.user.accountListId
        updateCalendarModel.hash = GrowsnapApplication.instance.hash
        updateCalendarModel.accountCalendarId = dialog.accountCalendarId
        updateCalendarModel.calendarListId = this.currentData.calendarListId
        // The name is taken from the dialog's text field as it stands, with no check for an empty
        // value.
        updateCalendarModel.name =
            dialog.requireView().findViewById<EllipsisEditTextView>(R.id.calendarEventName).text
        updateCalendarModel.designCategoriesId = this.currentData.designCategoriesId
        updateCalendarModel.accountGrowsnapId = this.currentData.accountGrowsnapId

        // 開始の選択日付
        updateCalendarModel.startDate =
            dialog.requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorFrom).selectedValueDateString
                ?: return false

        // 終了日の選択
        updateCalendarModel.finishDate =
            (if (dialog.requireView().findViewById<CheckBox>(R.id.calendarEventDateCheck).isChecked) {
                // With the checkbox ticked, the end date comes from the second selector; if that
                // selector has nothing selected, update returns false before any request is made.
                dialog.requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorTo).selectedValueDateString
            } else {
                // With the end-date checkbox cleared, the end date is the start date, making a
                // one-day event.
                dialog.requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorFrom).selectedValueDateString
            })
                ?: return false


        // Only the ids of tags the user has selected are sent.
        updateCalendarModel.accountTagId =
            dialog.bindChildDataList.filter { it.selected }.map { it.accountTagId }
        // Suspends until the API call resumes. Nothing has been sent before this point, so either
        // early return leaves the server untouched.
        val statusCodeModel = Api.updateCalendar(updateCalendarModel)
        // A null response also counts as failure.
        if (statusCodeModel?.code == "200") {
            // Suspends until the calendar list refresh calls back, so callers see the refreshed
            // state.
            return suspendCoroutine { continuation ->
                val service = GrowsnapApplication.instance.growsnapService
                // Without the service, the list cannot be refreshed, so update returns false even
                // though the server accepted the change.
                if (service == null) {
                    continuation.resume(false)
                } else {
                    // The callback's Boolean becomes update's result, so a failed refresh also
                    // makes update return false.
                    service.setCalendarList { result ->
                        continuation.resume(result)
                    }
                }
            }
        } else {
            // Logs an empty string when the response or its message is null.
            Log.log(
                statusCodeModel?.message
                    ?: ""
            )
            // Reached for any code other than "200", including when the model is null.
            return false
        }
    }
}
