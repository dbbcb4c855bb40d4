/*
 * Sends the given calendar delete request through Api.deleteCalendar and returns true only when
 * the response code is "200"; otherwise it logs the response message, or an empty string if there
 * is none, and returns false.
 */
package jp.co.welvelix.growsnap

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.DeleteCalendarModel
import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.common.Log

///////////////////////////////////////////////////////
// イベントの削除処理
///////////////////////////////////////////////////////
suspend fun deleteEventItemJob(deleteCalendarModel: DeleteCalendarModel): Boolean {
    val result: StatusCodeModel? = Api.deleteCalendar(deleteCalendarModel)
    when (result?.code) {
        "200" -> {
            return true
        }
        else -> {
            val msg = result?.message ?: ""
            Log.log(msg)
            return false
        }
    }
}
