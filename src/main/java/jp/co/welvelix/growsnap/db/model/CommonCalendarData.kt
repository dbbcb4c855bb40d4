/*
 * Stores one calendar entry in Realm, keyed by calendarListId, with a name, start and finish
 * dates, an update date and a delete flag. Entries come from a CalendarModel or from copyData,
 * which clones all six columns into a new object. The model's date strings are parsed with a
 * date-only pattern, and any value that is absent or fails to parse is stored as null.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.co.welvelix.growsnap.api.model.CalendarModel

open class CommonCalendarData : RealmObject {
    /**
     * Const
     */
    companion object {

        /*
         * Method
         * copy
         */
        fun copyData(data: CommonCalendarData): CommonCalendarData {
            val result: CommonCalendarData = CommonCalendarData()
            result.setCalendarListId(data.getCalendarListId())
            result.setUpdateDate(data.getUpdateDate())
            result.setName(data.getName())
            result.setStartDate(data.getStartDate())
            result.setFinishDate(data.getFinishDate())
            result.setDeleteFlg(data.getDeleteFlg())

            return result
        }
    }

    /*
     * Column
     */
    @PrimaryKey
    @JvmField var calendarListId: Int = 0

    private var updateDate: Date? = null

    @JvmField var name: String

    @JvmField var startDate: Date? = null

    @JvmField var finishDate: Date? = null

    private var deleteFlg: Int = 0

    /*
     * Initializer
     */
    init {
        // name is non-null with no initializer, so init gives it an empty string. calendarListId
        // stays 0 until it is set.
        name = ""
    }

    /*
     * Getter/Setter
     */
    /**
     * @return calendarListId
     */
    fun getCalendarListId(): Int {
        return calendarListId
    }

    fun setCalendarListId(calendarListId: Int) {
        this.calendarListId = calendarListId
    }

    /**
     * @return updateDate
     */
    fun getUpdateDate(): Date? {
        return updateDate
    }

    fun setUpdateDate(updateDate: Date?) {
        this.updateDate = updateDate
    }

    /**
     * @return name
     */
    fun getName(): String {
        return name
    }

    fun setName(name: String) {
        this.name = name
    }

    /**
     * @return startDate
     */
    fun getStartDate(): Date? {
        return startDate
    }

    fun setStartDate(startDate: Date?) {
        this.startDate = startDate
    }

    /**
     * @return finishDate
     */
    fun getFinishDate(): Date? {
        return finishDate
    }

    fun setFinishDate(finishDate: Date?) {
        this.finishDate = finishDate
    }

    /**
     * @return deleteFlg
     */
    fun getDeleteFlg(): Int {
        return deleteFlg
    }

    fun setDeleteFlg(deleteFlg: Int) {
        this.deleteFlg = deleteFlg
    }

    /*
     * Constructor
     */
    constructor(): super() {
    }

    /**
     * Copies id, name and delete flag directly, then parses the three date strings. Each setter is
     * first called with null before the try. As a result, a field stays null when its value is
     * empty (updateDate), is "0000-00-00" (start and finish), or fails to parse.
     */
    constructor(model: CalendarModel): this() {
        this.setCalendarListId(model.calendarListId)
        this.setName(model.name)
        this.setDeleteFlg(model.deleteFlg)

        // Date型
        val df: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)

        var date: Date? = null
        this.setUpdateDate(date)
        if (model.updateDate != "") {
            try {
                date = df.parse(model.updateDate)
                this.setUpdateDate(date)
            } catch (e: Exception) {
            }
        }

        date = null
        this.setStartDate(date)
        if (model.startDate != "0000-00-00") {
            try {
                // The pattern is date-only, and DateFormat.parse reads only as far as the pattern.
                // The appended time text is therefore not read, and the result is midnight of that
                // day in the default time zone. The same holds for updateDate text that carries a
                // time.
                date = df.parse(model.startDate + " 00:00:00")
                this.setStartDate(date)
            } catch (e: Exception) {
            }
        }

        date = null
        this.setFinishDate(date)
        if (model.finishDate != "0000-00-00") {
            try {
                date = df.parse(model.finishDate + " 00:00:00")
                this.setFinishDate(date)
            } catch (e: Exception) {
            }
        }
    }
}
