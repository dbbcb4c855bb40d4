/*
 * Maps an API holiday record into a Realm object, turning its day string into a Date or null;
 * copyData builds a fresh, unmanaged object holding the same four field values.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.co.welvelix.growsnap.api.model.HolidayModel

open class HolidayData() : RealmObject() {
    @PrimaryKey
    var holidayListId: Int = -1
    var day: Date? = null
    var name: String = ""
    var deleteFlg: Int = 0

    constructor(model: HolidayModel) : this() {
        // Only the leading year-month-day is read, since parse(String) ignores text after the
        // pattern, so the appended time is dropped and the Date is midnight in the default zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
        holidayListId = model.holidayListId

        // "0000-00-00" stands for no date
        day = if (model.day != "0000-00-00") {
            try {
                dateFormat.parse("${model.day} 00:00:00")
            } catch (ex: Exception) {
                null
            }
        } else {
            null
        }

        name = model.name ?: ""
        deleteFlg = model.deleteFlg
    }

    companion object {
        fun copyData(data: HolidayData): HolidayData {
            val holidayData = HolidayData()
            holidayData.holidayListId = data.holidayListId
            holidayData.day = data.day
            holidayData.name = data.name
            holidayData.deleteFlg = data.deleteFlg

            return holidayData
        }
    }
}
