/*
 * Reads and writes calendar entries in Realm through the single injected Realm instance, so every
 * call must run on the thread that owns it. Reads skip rows whose deleteFlg is not 0 and pass each
 * hit through CalendarData.copyData. The date-based reads also pull CommonCalendarData rows, which
 * are not filtered by accountListId, and turn them into CalendarData with copyCommonData so
 * callers get one list type. Each write runs in its own transaction; delete removes rows outright
 * instead of setting deleteFlg, and no write touches CommonCalendarData.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import io.realm.Sort
import jp.co.welvelix.growsnap.db.model.CalendarData
import jp.co.welvelix.growsnap.db.model.CommonCalendarData
import java.util.Date
import javax.inject.Inject

class CalendarDao @Inject constructor(
    private val realm: Realm
) {
    /**
     * Returns null when no row with this accountCalendarId has deleteFlg 0.
     */
    fun select(accountCalendarId: Int): CalendarData? {
        val data = realm.where(CalendarData::class.java)
                .equalTo("accountCalendarId", accountCalendarId)
                .equalTo("deleteFlg", 0)
                .findFirst()
        return if (data != null) {
            return CalendarData.copyData(data)
        } else {
            null
        }
    }

    /**
     * Lists every non-deleted entry of one account in Realm's result order, with no explicit sort.
     */
    fun selectAll(accountListId: Int): List<CalendarData>? {
        val results = realm.where(CalendarData::class.java)
                .equalTo("accountListId", accountListId)
                .equalTo("deleteFlg", 0)
                .findAll()
        if (results != null) {
            val ret = ArrayList<CalendarData>()
            for (result in results) {
                ret.add(CalendarData.copyData(result))
            }
            return ret
        } else {
            return null
        }
    }

    /**
     * Matches startDate exactly, so an entry is found only if its stored start Date equals date to
     * the millisecond; common entries come first, then the account's own, with no sort.
     */
    fun selectAllByDate(accountListId: Int, date: Date): List<CalendarData> {
        val results = realm.where(CalendarData::class.java)
                .equalTo("accountListId", accountListId)
                .equalTo("startDate", date)
                .equalTo("deleteFlg", 0)
                .findAll()

        val commonResults = realm.where(CommonCalendarData::class.java)
                .equalTo("startDate", date)
                .equalTo("deleteFlg", 0)
                .findAll()

        val ret = ArrayList<CalendarData>()
        commonResults.forEach { commonResult ->
            ret.add(CalendarData.copyCommonData(commonResult))
        }
        results.forEach { result ->
            ret.add(CalendarData.copyData(result))
        }

        return ret
    }

    /**
     * Works like selectAllByDate but also matches entries that finish on date; an entry that
     * starts and finishes on date still appears once, because each query returns a row at most
     * once.
     */
    fun selectByStartDateOrEndDate(accountListId: Int, date: Date): List<CalendarData> {
        val results = realm.where(CalendarData::class.java)
                .equalTo("accountListId", accountListId)
                .beginGroup().equalTo("startDate", date)
                .or().equalTo("finishDate", date).endGroup()
                .equalTo("deleteFlg", 0)
                .findAll()

        val commonResults = realm.where(CommonCalendarData::class.java)
                .beginGroup().equalTo("startDate", date)
                .or().equalTo("finishDate", date).endGroup()
                .equalTo("deleteFlg", 0)
                .findAll()

        val ret = ArrayList<CalendarData>()
        commonResults.forEach { commonResult ->
            ret.add(CalendarData.copyCommonData(commonResult))
        }
        results.forEach { result ->
            ret.add(CalendarData.copyData(result))
        }

        return ret
    }

    /**
     * Collects entries whose startDate lies in the inclusive range startDate..endDate; an entry
     * that began before startDate is left out even if it runs into the range.
     */
    fun selectAllByMonth(accountListId: Int, startDate: Date, endDate: Date): List<CalendarData> {
        val results = realm.where(CalendarData::class.java)
                .equalTo("accountListId", accountListId)
                .between("startDate", startDate, endDate)
                .equalTo("deleteFlg", 0)
                .sort(arrayOf("startDate", "accountCalendarId"),
                        arrayOf(Sort.ASCENDING, Sort.ASCENDING))
                .findAll()

        val commonResults = realm.where(CommonCalendarData::class.java)
                .between("startDate", startDate, endDate)
                .equalTo("deleteFlg", 0)
                .sort(arrayOf("startDate", "calendarListId"),
                        arrayOf(Sort.ASCENDING, Sort.ASCENDING))
                .findAll()

        val ret = ArrayList<CalendarData>()

        results.forEach { result ->
            ret.add(CalendarData.copyData(result))
        }

        commonResults.forEach { commonResult ->
            ret.add(CalendarData.copyCommonData(commonResult))
        }

        // Merges the two sorted lists by startDate; sortBy is stable, so on equal start dates the
        // account entries keep their accountCalendarId order and stay ahead of common entries.
        if (ret.size > 1) {
            ret.sortBy { it.getStartDate() }
        }

        return ret
    }

    /**
     * Returns entries whose span covers targetDate with both ends inclusive, so an entry from day
     * 3 to day 5 is found for day 5; sorting finishDate descending puts the longest entry first
     * among those starting on the same day.
     */
    fun selectAllByDateRange(accountListId: Int, targetDate: Date): List<CalendarData> {
        val results = realm.where(CalendarData::class.java)
                .equalTo("accountListId", accountListId)
                .lessThanOrEqualTo("startDate", targetDate)
                .greaterThanOrEqualTo("finishDate", targetDate)
                .equalTo("deleteFlg", 0)
                .sort(arrayOf("startDate", "finishDate"),
                        arrayOf(Sort.ASCENDING, Sort.DESCENDING))
                .findAll()

        val ret = ArrayList<CalendarData>()

        results.forEach { result ->
            ret.add(CalendarData.copyData(result))
        }

        return ret
    }

    /**
     * Returns the account's non-deleted entries that overlap startDate..endDate, narrowing the
     * first result set with where() and four OR'd groups: spanning the whole range, starting
     * before and ending inside it, lying inside it, and starting inside while ending after. For a
     * range of day 1 to day 30, an entry from day 28 of the previous month to day 3 meets the
     * second group.
     */
    fun selectAllByMonthRange(accountListId: Int,
                              startDate: Date,
                              endDate: Date): List<CalendarData> {
        val results = realm.where(CalendarData::class.java)
                .equalTo("accountListId", accountListId)
                .equalTo("deleteFlg", 0)
                .findAll()
                .where()
                .beginGroup()
                .lessThan("startDate", startDate)            // 開始日が当月以前
                .greaterThan("finishDate", endDate)         // 終了日が当月以降
                .endGroup()
                .or().beginGroup()
                .lessThan("startDate", startDate)            // 開始日が当月以前
                .greaterThanOrEqualTo("finishDate", startDate) // 終了日が当月１日以降
                .lessThanOrEqualTo("finishDate", endDate)      // 終了日が当月末日以前
                .endGroup()
                .or().beginGroup()
                .greaterThanOrEqualTo("startDate", startDate) // 開始日が当月１日以降
                .lessThanOrEqualTo("finishDate", endDate)      // 終了日が当月末日以前
                .endGroup()
                .or().beginGroup()
                .greaterThanOrEqualTo("startDate", startDate) // 開始日が当月１日以降
                .lessThanOrEqualTo("startDate", endDate)       // 開始日が当月末日以前
                .greaterThan("finishDate", endDate)          // 終了日が当月末日以降
                .endGroup()
                .sort(arrayOf("startDate", "finishDate"),
                        arrayOf(Sort.ASCENDING, Sort.DESCENDING))
                .findAll()

        val ret = ArrayList<CalendarData>()

        results.forEach { result ->
            ret.add(CalendarData.copyData(result))
        }

        return ret
    }

    /**
     * Sums four counts built on the same four conditions as selectAllByMonthRange; their start and
     * finish bounds exclude each other pairwise, so no entry is counted twice and the total equals
     * the size of that method's result for the same arguments.
     */
    fun countAllByMonthRange(accountListId: Int, startDate: Date, endDate: Date): Int {
        // 開始日が当月以前、終了日が当月以降
        val cntPattern1 = realm.where(CalendarData::class.java)
                .equalTo("accountListId", accountListId)
                .lessThan("startDate", startDate)            // 開始日が当月以前
                .greaterThan("finishDate", endDate)         // 終了日が当月以降
                .equalTo("deleteFlg", 0)
                .findAll()
                .size

        // 開始日が当月１日以降、当月以内
        val cntPattern2 = realm.where(CalendarData::class.java)
                .equalTo("accountListId", accountListId)
                .greaterThanOrEqualTo("startDate", startDate) // 開始日が当月１日以降
                .lessThanOrEqualTo("finishDate", endDate)      // 終了日が当月末日以前
                .equalTo("deleteFlg", 0)
                .findAll()
                .size

        // 開始日が当月以前、終了日が当月内
        val cntPattern3 = realm.where(CalendarData::class.java)
                .equalTo("accountListId", accountListId)
                .lessThan("startDate", startDate)            // 開始日が当月以前
                .greaterThanOrEqualTo("finishDate", startDate) // 終了日が当月１日以降
                .lessThanOrEqualTo("finishDate", endDate)      // 終了日が当月末日以前
                .equalTo("deleteFlg", 0)
                .findAll()
                .size

        // 開始日が当月内、終了日が当月末日より後
        val cntPattern4 = realm.where(CalendarData::class.java)
                .equalTo("accountListId", accountListId)
                .greaterThanOrEqualTo("startDate", startDate) // 開始日が当月１日以降
                .lessThanOrEqualTo("startDate", endDate)       // 開始日が当月末日以前
                .greaterThan("finishDate", endDate)          // 終了日が当月末日以降
                .equalTo("deleteFlg", 0)
                .findAll()
                .size

        return cntPattern1 + cntPattern2 + cntPattern3 + cntPattern4
    }

    /**
     * copyToRealmOrUpdate replaces the stored row with the same primary key, or inserts the data
     * if no such row exists.
     */
    fun insertOrUpdate(data: CalendarData) {
        realm.executeTransaction { it.copyToRealmOrUpdate(data) }
    }

    /**
     * Removes the row outright whatever its deleteFlg, and an unknown id does nothing; the query
     * uses the outer realm, the same instance the transaction runs on.
     */
    fun delete(accountCalendarId: Int) {
        realm.executeTransaction {
            val data = realm.where(CalendarData::class.java)
                    .equalTo("accountCalendarId", accountCalendarId).findFirst()
            data?.deleteFromRealm()
        }
    }

    /**
     * Clears CalendarData for every account, while CommonCalendarData rows stay.
     */
    fun deleteAll() {
        realm.executeTransaction { it.delete(CalendarData::class.java) }
    }
}
