/*
 * Deletes one calendar event on the server, chosen by the dialog's accountCalendarId, then
 * refreshes the calendar list and resumes a Boolean continuation with the outcome.
 */
package jp.co.welvelix.growsnap.calendar

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.DeleteCalendarModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class DeleteEventItemHandler (
    private val dialog: CalendarEventDialog,
    private val continuation: Continuation<Boolean>

) {
    suspend fun run() {
        val model = DeleteCalendarModel()
        model.accountCalendarId = dialog.accountCalendarId
        model.accountListId = GrowsnapApplication.instance.user.accountListId
        model.hash = GrowsnapApplication.instance.hash

        // A null response or any code other than "200" counts as failure; the message, if there is
        // one, is logged before resuming with false.
        val response = Api.deleteCalendar(model)
        if (response != null && response.code == "200") {

            // 削除成功
            // カレンダー情報を取得
            val service = GrowsnapApplication.instance.growsnapService
            // Without the service the list cannot be refreshed, so the result is false even though
            // the server deletion succeeded.
            if (service == null) {
                continuation.resume(false)
                return
            }
            service.setCalendarList {
                continuation.resume(it)
            }

        }else{
            // エラー
            Log.log(response?.message ?: "")
            continuation.resume(false)
        }


    }
}
