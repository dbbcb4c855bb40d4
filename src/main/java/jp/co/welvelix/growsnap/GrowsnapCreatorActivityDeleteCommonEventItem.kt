/*
 * Builds a common-calendar delete request from the given calendar id and the current user's
 * account id and hash. It sends the request through Api.deleteCommonCalendar in a child coroutine
 * of the given scope, then suspends until that coroutine reports whether the server answered with
 * code "200".
 */
package jp.co.welvelix.growsnap

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.DeleteCommonCalendarModel
import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

///////////////////////////////////////////////////////
// 共通イベントの削除処理
///////////////////////////////////////////////////////
suspend fun deleteCommonEventItem(
    scope: CoroutineScope,
    commonCalendarId: Int
): Boolean {
    val data = DeleteCommonCalendarModel()
    data.calendarListId = commonCalendarId // カレンダーID
    data.accountListId = GrowsnapApplication.instance.user.accountListId // アカウントID(user)
    data.hash = GrowsnapApplication.instance.hash // hash値
    val finished: Deferred<Boolean> = scope.async {
        val result: StatusCodeModel? = Api.deleteCommonCalendar(data)
        // A null response or any code other than "200" is logged and returns false.
        when (result?.code) {
            "200" -> {
                return@async true
            }
            else -> {
                val msg = result?.message ?: ""
                Log.log(msg)
                return@async false
            }
        }
    }
    return finished.await()
}
