/*
 * Tracks recently used calendars in Realm. Each recent entry holds an account calendar id and a
 * calendar list id. Entries are turned into full CalendarData by looking up a personal calendar
 * first and falling back to a common calendar. Reads return copies and writes open their own
 * transactions.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import javax.inject.Inject
import jp.co.welvelix.growsnap.db.model.CalendarData
import jp.co.welvelix.growsnap.db.model.CommonCalendarData
import jp.co.welvelix.growsnap.db.model.LatelyCalendarData

class LatelyCalendarDao @Inject constructor(private val realm: Realm) {
    /**
     * Both ids must match. An omitted argument defaults to 0 and is matched as 0, not treated as
     * "any".
     */
    fun select(accountCalendarId: Int = 0,
               calendarListId: Int = 0): LatelyCalendarData? {
        return realm
                .where(LatelyCalendarData::class.java)
                .equalTo(LatelyCalendarData::accountCalendarId.name, accountCalendarId)
                .equalTo(LatelyCalendarData::calendarListId.name, calendarListId)
                .findFirst()
                ?.let { LatelyCalendarData.copyData(it)!! }
    }

    /**
     * For each recent entry, a CalendarData with the same accountCalendarId wins. Otherwise a
     * CommonCalendarData with the same calendarListId is converted with copyCommonData. An entry
     * matching neither is dropped, so the list can be shorter than the number of recent rows.
     * Order follows the recent rows.
     */
    fun selectOldData(): List<CalendarData> {
        val calendardata = realm.where(LatelyCalendarData::class.java).findAll().map {
            val calendar: CalendarData? = realm.where(CalendarData::class.java)
                    .equalTo("accountCalendarId", it.accountCalendarId)
                    .findFirst()
            val common: CommonCalendarData? = realm.where(CommonCalendarData::class.java)
                    .equalTo("calendarListId", it.calendarListId)
                    .findFirst()
            when {
                calendar != null -> CalendarData.copyData(calendar)!!
                common != null -> CalendarData.copyCommonData(common)!!
                else -> null
            }
        }
        return calendardata.filterNotNull()
    }

    fun selectAll(): List<LatelyCalendarData> {
        return realm
                .where(LatelyCalendarData::class.java)
                .findAll()
                .map {
                    LatelyCalendarData.copyData(it)!!
                }
    }

    /**
     * Realm insert writes the row without returning a managed object, so the passed data stays
     * unmanaged after the call.
     */
    fun insertOrUpdate(data: LatelyCalendarData) {
        realm.executeTransaction {
            it.insert(data)
        }
    }

    fun deleteAll() {
        realm.executeTransaction {
            it.delete(LatelyCalendarData::class.java)
        }
    }
}
