/*
 * Replaces the local calendar table with a fetched list, then loads the common and recent calendar
 * lists in turn. A null model reports false and leaves the table as it was. The callback gets true
 * only if both loads succeed.
 */
package jp.co.welvelix.growsnap.service

import jp.co.welvelix.growsnap.api.model.CalendarListModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.db.model.CalendarData

class SetCalendarListCallback(private val service: GrowsnapDataFileManageService, private val callback:((Boolean) -> Unit)?):
    (CalendarListModel?)->Unit {
    override fun invoke(model: CalendarListModel?) {
        if (model == null) {
            callback?.invoke(false)
            return
        }
        (service.application as GrowsnapApplication).appComponent().calendarDao().deleteAll()
        // For an empty model the range is empty, so the table is only cleared.
        for (i in 0..model.size - 1) {
            val data = CalendarData(model[i])
            (service.application as GrowsnapApplication).appComponent()
                .calendarDao().insertOrUpdate(data)
        }
        service.setCommonCalendarList { isSuccessCommon ->
            service.setLatelyCalendarList { isSuccessLately ->
                if(isSuccessCommon && isSuccessLately)
                    callback?.invoke(true)
                else
                    callback?.invoke(false)
            }
        }
    }
}
