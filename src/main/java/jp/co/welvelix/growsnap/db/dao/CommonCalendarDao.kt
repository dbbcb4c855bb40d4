/*
 * Reads and writes CommonCalendarData rows in the injected Realm. Read methods that return rows
 * skip any row whose deleteFlg is not 0 and pass each match through CommonCalendarData.copyData,
 * while the delete methods remove rows outright whatever their flag. Each write runs in its own
 * executeTransaction, so callers need no open transaction. The month queries share four
 * start/finish cases that together pick the events overlapping a range, in both the list and the
 * count form.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import io.realm.Sort
import io.realm.kotlin.where
import java.util.ArrayList
import java.util.Date
import javax.inject.Inject
import jp.co.welvelix.growsnap.db.model.CommonCalendarData

class CommonCalendarDao @Inject constructor(private val realm: Realm) {

    /**
     * Returns the first row with this calendarListId and deleteFlg 0, via copyData; null when
     * nothing matches, including when the only match is flagged.
     */
    fun select(calendarListId: Int): CommonCalendarData? {
        val data = realm.where<CommonCalendarData>()
                .equalTo("calendarListId", calendarListId)
                .equalTo("deleteFlg", 0)
                .findFirst()
        return if (data != null) {
            CommonCalendarData.copyData(data)

        } else {
            null
        }
    }

    /**
     * Every non-flagged row, unsorted, as a new list that is empty when there are none.
     */
    fun selectAll(): List<CommonCalendarData>? {
        val results = realm.where<CommonCalendarData>()
                .equalTo("deleteFlg", 0)
                .findAll()
        return if (results != null) {
            val dataList = ArrayList<CommonCalendarData>()
            for (data in results) {
                dataList.add(CommonCalendarData.copyData(data))
            }
            dataList
        } else {
            null
        }
    }

    /**
     * Only startDate is tested, within [startDate, endDate] with both ends included by between, so
     * an event that begins before startDate is left out even if it runs into the range.
     */
    fun selectAllByMonth(startDate: Date, endDate: Date): List<CommonCalendarData>? {
        val results = realm.where<CommonCalendarData>()
                .between("startDate", startDate, endDate)
                .equalTo("deleteFlg", 0)
                .sort("startDate")
                .findAll()
        return if (results != null) {
            val dataList = ArrayList<CommonCalendarData>()
            for (data in results) {
                dataList.add(CommonCalendarData.copyData(data))
            }
            dataList
        } else {
            null
        }
    }

    /**
     * Rows active on targetDate, meaning startDate <= targetDate <= finishDate. On equal startDate
     * the later finishDate comes first, e.g. events from day 1 ending day 5 and day 3 return in
     * that order.
     */
    fun selectAllByDateRange(accountListId: Int, targetDate: Date): List<CommonCalendarData> {
        val results = realm.where<CommonCalendarData>()
                .lessThanOrEqualTo("startDate", targetDate)
                .greaterThanOrEqualTo("finishDate", targetDate)
                .equalTo("deleteFlg", 0)
                .sort(
                        arrayOf("startDate", "finishDate"),
                        arrayOf(Sort.ASCENDING, Sort.DESCENDING))
                .findAll()

        val dataList = ArrayList<CommonCalendarData>()
        for (data in results) {
            dataList.add(CommonCalendarData.copyData(data))
        }
        return dataList
    }

    fun selectAllByMonthRange(accountListId: Int, startDate: Date, endDate: Date): List<CommonCalendarData> {
        val dataList = ArrayList<CommonCalendarData>()

        // Narrows the non-flagged rows with four OR'ed groups: spanning the range, ending in it,
        // lying in it, or starting in it. Any event with startDate <= endDate and finishDate >=
        // startDate falls in one group; for days 1 to 30, an event from day -5 to day 3 hits the
        // second group and one from day 28 to day 40 the fourth, while events wholly outside match
        // none.
        val results = realm.where<CommonCalendarData>()
                .equalTo("deleteFlg", 0)
                .findAll()
                .where()
                // 開始日が月初以前、終了日が月末以降
                .beginGroup()
                .lessThan("startDate", startDate).greaterThan("finishDate", endDate)
                .endGroup()
                // 開始日が月初以前、終了日が月内
                .or()
                .beginGroup()
                .lessThan("startDate", startDate)
                .greaterThanOrEqualTo("finishDate", startDate)
                .lessThanOrEqualTo("finishDate", endDate)
                .endGroup()
                // 開始日が月内、終了日が月内
                .or()
                .beginGroup()
                .greaterThanOrEqualTo("startDate", startDate)
                .lessThanOrEqualTo("finishDate", endDate)
                .endGroup()
                // 開始日が月内、終了日が月末以降
                .or()
                .beginGroup()
                .greaterThanOrEqualTo("startDate", startDate)
                .lessThanOrEqualTo("startDate", endDate)
                .greaterThan("finishDate", endDate)
                .endGroup()
                .sort(arrayOf("startDate", "finishDate"), arrayOf(Sort.ASCENDING, Sort.DESCENDING))
                .findAll()

        for (data in results) {
            dataList.add(CommonCalendarData.copyData(data))
        }

        return dataList
    }

    /**
     * Sums four separate queries built on the same cases as selectAllByMonthRange. They split on
     * startDate before or from the range start and on finishDate beyond or within the range end,
     * so they cannot overlap and no row is counted twice.
     */
    fun countAllByMonthRange(accountListId: Int, startDate: Date, endDate: Date): Int {
        var count = 0

        // 開始日が月初以前、終了日が月末以降
        val results1 = realm.where<CommonCalendarData>()
                .lessThan("startDate", startDate)
                .greaterThan("finishDate", endDate)
                .equalTo("deleteFlg", 0)
                .findAll()
        count += results1.size

        // 開始日が月内、終了日が月内
        val results2 = realm.where<CommonCalendarData>()
                .greaterThanOrEqualTo("startDate", startDate)
                .lessThanOrEqualTo("finishDate", endDate)
                .equalTo("deleteFlg", 0)
                .findAll()
        count += results2.size

        // 開始日が月初以前、終了日が月内
        val results3 = realm.where<CommonCalendarData>()
                .lessThan("startDate", startDate)
                .greaterThanOrEqualTo("finishDate", startDate)
                .lessThanOrEqualTo("finishDate", endDate)
                .equalTo("deleteFlg", 0)
                .findAll()
        count += results3.size

        // 開始日が月内、終了日が月末以降
        val results4 = realm.where<CommonCalendarData>()
                .greaterThanOrEqualTo("startDate", startDate)
                .lessThanOrEqualTo("startDate", endDate)
                .greaterThan("finishDate", endDate)
                .equalTo("deleteFlg", 0)
                .findAll()
        count += results4.size

        return count
    }

    /**
     * Replaces the stored row that shares data's primary key, or adds one when none does;
     * deleteFlg is stored as given.
     */
    fun insertOrUpdate(data: CommonCalendarData) {
        realm.executeTransaction {
            it.copyToRealmOrUpdate(data)
        }
    }

    /**
     * Physically deletes every row whose startDate lies in [startDate, finishDate] inclusive,
     * flagged rows included; finishDate bounds the rows' startDate, not their finishDate.
     */
    fun deleteFromTargetDate(startDate: Date, finishDate: Date) {
        realm.executeTransaction {
            val results = realm.where<CommonCalendarData>()
                    .between("startDate", startDate, finishDate)
                    .findAll()

            if (results != null) {
                results.forEach {
                    it.deleteFromRealm()
                }
            }
        }
    }

    /**
     * Removes the first row with this id whatever its deleteFlg; an unknown id leaves the Realm
     * unchanged.
     */
    fun delete(calendarListId: Int) {
        realm.executeTransaction {
            val data = realm.where<CommonCalendarData>()
                    .equalTo("calendarListId", calendarListId)
                    .findFirst()

            if (data != null) {
                data.deleteFromRealm()
            }
        }
    }

    /**
     * Empties the whole CommonCalendarData table, flagged and unflagged rows alike.
     */
    fun deleteAll() {
        realm.executeTransaction{
            it.delete(CommonCalendarData::class.java)
        }
    }
}
