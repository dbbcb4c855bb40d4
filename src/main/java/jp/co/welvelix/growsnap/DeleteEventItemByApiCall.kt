/*
 * Builds a calendar delete request from the calendar id and the current user's data, then suspends
 * until deleteEventItemJob reports success as a Boolean.
 */
package jp.co.welvelix.growsnap

import jp.co.welvelix.growsnap.api.model.DeleteCalendarModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.db.model.CalendarData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.deleteEventItemByApiCall(
    event: CalendarData?,
    calendarId: Int
): Boolean {
    // A null event yields false without building a request or calling the job.
    if (event == null) {
        return false
    }
    val model: DeleteCalendarModel = DeleteCalendarModel().apply {
        accountCalendarId = calendarId
        accountListId = GrowsnapApplication.instance.user.accountListId
        hash = GrowsnapApplication.instance.hash
    }
    // Awaiting right after async makes this a sequential call; the caller resumes only with the
    // job's result.
    return async { deleteEventItemJob(model) }.await()
}
