/*
 * Sends the calendar-deletion request and returns true only when the server reply carries code
 * "200".
 */
package jp.co.welvelix.growsnap

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.DeleteCalendarModel
import jp.co.welvelix.growsnap.common.Log

class DeleteCalendarJob(
    private val deleteCalendarModel: DeleteCalendarModel
){
    suspend fun run(): Boolean {
        // カレンダーイベントを消す
        val model = Api.deleteCalendar(deleteCalendarModel)
        // A null reply also fails here.
        if (model?.code != "200") {
            var message = model?.message
            if (message == null) {
                message = ""
            }
            Log.log(message)
            return false
        }
        return true
    }
}
