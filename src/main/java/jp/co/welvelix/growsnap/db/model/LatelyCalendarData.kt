/*
 * Converts an API calendar entry into a Realm object whose start and finish strings become Dates,
 * each left null when it holds 0000-00-00 or fails to parse; copyData duplicates all five fields
 * into a new instance.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.co.welvelix.growsnap.api.model.CalendarModel

open class LatelyCalendarData() : RealmObject() {
    var accountCalendarId: Int = -1
    var calendarListId: Int = 0
    var name: String = ""
    var startDate: Date? = null
    var finishDate: Date? = null

    constructor(model: CalendarModel) : this() {
        accountCalendarId = model.accountCalendarId
        calendarListId = model.calendarListId
        name = model.name

        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
        // Set to null first so that the sentinel value or a parse failure, swallowed by the empty
        // catch, leaves the field null.
        startDate = null
        if (model.startDate != "0000-00-00") {
            try {
                // The appended time is ignored by the date-only pattern, so a valid start yields
                // midnight in the device's default time zone.
                startDate = dateFormat.parse("${model.startDate} 00:00:00")
            } catch (ex: Exception) {
            }
        }

        finishDate = null
        if (model.finishDate != "0000-00-00") {
            try {
                finishDate = dateFormat.parse("${model.finishDate} 00:00:00")
            } catch (ex: Exception) {
            }
        }
    }

    companion object {
        fun copyData(data: LatelyCalendarData): LatelyCalendarData {
            val latelyCalendarData = LatelyCalendarData()
            latelyCalendarData.accountCalendarId = data.accountCalendarId
            latelyCalendarData.calendarListId = data.calendarListId
            latelyCalendarData.name = data.name
            latelyCalendarData.startDate = data.startDate
            latelyCalendarData.finishDate = data.finishDate

            return latelyCalendarData
        }
    }
}
