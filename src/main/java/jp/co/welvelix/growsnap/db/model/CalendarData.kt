/*
 * Holds calendar records in Realm, keyed by accountCalendarId. A record is filled either through
 * its setters or from an API CalendarModel, whose text dates are parsed into Date values. Most
 * fields are both public JVM fields and behind open accessors, and the constructors and copy
 * helpers all go through the setters. copyData duplicates every field of a calendar, while
 * copyCommonData turns a CommonCalendarData into a CalendarData carrying only the shared fields.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.co.welvelix.growsnap.api.model.CalendarModel

open class CalendarData : RealmObject {
    /**
     * Primary key; the no-argument constructor sets it to -1.
     */
    @PrimaryKey
    @JvmField var accountCalendarId: Int = 0
    /**
     * Stays null when the model's updateDate is empty or fails to parse.
     */
    private var updateDate: Date? = null
    private var accountListId: Int = 0
    @JvmField var calendarListId: Int = 0
    @JvmField var designCategoriesId: Int = 0
    @JvmField var accountGrowsnapId: Int = 0
    @JvmField var name: String = ""
    /**
     * startDate and finishDate stay null when the model sends "0000-00-00" or text that fails to
     * parse.
     */
    @JvmField var startDate: Date? = null
    @JvmField var finishDate: Date? = null
    @JvmField var accountTagId: String = ""
    @JvmField var recommendFlg: Int = 0
    /**
     * Private, so it is reachable only through getDeleteFlg and setDeleteFlg, unlike the JVM
     * fields.
     */
    private var deleteFlg: Int = 0

    /**
     * Private like deleteFlg; access goes through its accessors.
     */
    private var niThumbUrl: String = ""
    @JvmField var niPersonLang: String = ""

    open fun getAccountCalendarId(): Int {
        return accountCalendarId
    }

    open fun setAccountCalendarId(accountCalendarId: Int) {
        this.accountCalendarId = accountCalendarId
    }

    open fun getUpdateDate(): Date? {
        return updateDate
    }

    open fun setUpdateDate(updateDate: Date?) {
        this.updateDate = updateDate
    }

    open fun getAccountListId(): Int {
        return accountListId
    }

    open fun setAccountListId(accountListId: Int) {
        this.accountListId = accountListId
    }

    open fun getCalendarListId(): Int {
        return calendarListId
    }

    open fun setCalendarListId(calendarListId: Int) {
        this.calendarListId = calendarListId
    }

    open fun getDesignCategoriesId(): Int {
        return designCategoriesId
    }

    open fun setDesignCategoriesId(calendarCategoryId: Int) {
        this.designCategoriesId = calendarCategoryId
    }

    open fun getAccountGrowsnapId(): Int {
        return accountGrowsnapId
    }

    open fun setAccountGrowsnapId(accountGrowsnapId: Int) {
        this.accountGrowsnapId = accountGrowsnapId
    }

    open fun getName(): String {
        return name
    }

    open fun setName(name: String) {
        this.name = name
    }

    open fun getStartDate(): Date? {
        return startDate
    }

    open fun setStartDate(startDate: Date?) {
        this.startDate = startDate
    }

    open fun getFinishDate(): Date? {
        return finishDate
    }

    open fun setFinishDate(finishDate: Date?) {
        this.finishDate = finishDate
    }

    open fun getAccountTagId(): String {
        return accountTagId
    }

    open fun setAccountTagId(accountTagId: String) {
        this.accountTagId = accountTagId
    }

    open fun getRecommendFlg(): Int {
        return recommendFlg
    }

    open fun setRecommendFlg(recommendFlg: Int) {
        this.recommendFlg = recommendFlg
    }

    open fun getDeleteFlg(): Int {
        return deleteFlg
    }

    open fun setDeleteFlg(deleteFlg: Int) {
        this.deleteFlg = deleteFlg
    }

    open fun getNiThumbUrl(): String {
        return niThumbUrl
    }

    open fun setNiThumbUrl(niThumbUrl: String) {
        this.niThumbUrl = niThumbUrl
    }

    open fun getNiPersonLang(): String {
        return niPersonLang
    }

    open fun setNiPersonLang(niPersonLang: String) {
        this.niPersonLang = niPersonLang
    }

    /**
     * Realm needs a no-argument constructor. Both account ids start at -1, strings start empty,
     * and the remaining ints start at 0.
     */
    constructor() : super() {
        setAccountCalendarId(-1)
        setAccountListId(-1)
        setName("")
        setAccountTagId("")
        setNiThumbUrl("")
        setNiPersonLang("")
    }

    /**
     * Copies the plain fields first, then parses the three dates. A date that cannot be parsed
     * becomes null instead of failing construction.
     */
    constructor(model: CalendarModel) : super() {
        setAccountCalendarId(model.accountCalendarId)
        setAccountListId(model.accountListId)
        setCalendarListId(model.calendarListId)
        setDesignCategoriesId(model.designCategoriesId)
        setAccountGrowsnapId(model.accountGrowsnapId)
        setName(model.name)
        setAccountTagId(model.accountTagId)
        setRecommendFlg(model.recommendFlg)
        setDeleteFlg(model.deleteFlg)
        setNiThumbUrl(model.niThumbUrl)
        setNiPersonLang(model.niPersonLang)
        // Parsing reads only the leading date and ignores the text that follows. So a date string
        // with " 00:00:00" appended gives midnight of that day in the default time zone.
        var formatter = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
        var tempDate: Date? = null
        // An empty update date skips parsing and leaves updateDate null.
        if (model.updateDate != "") {
            try {
                tempDate = formatter.parse(model.updateDate)
            } catch (e: Exception) {
            }
        }
        setUpdateDate(tempDate)
        // Clears the previous result before each parse. Without this, a failed start or finish
        // parse would keep the date from the field before it.
        tempDate = null
        // "0000-00-00" is treated as no date and stored as null, without being parsed.
        if (model.startDate != "0000-00-00") {
            try {
                tempDate = formatter.parse(model.startDate + " 00:00:00")
            } catch (e: Exception) {
            }
        }
        setStartDate(tempDate)
        tempDate = null
        if (model.finishDate != "0000-00-00") {
            try {
                tempDate = formatter.parse(model.finishDate + " 00:00:00")
            } catch (e: Exception) {
            }
        }
        setFinishDate(tempDate)
    }

    companion object {

        /**
         * Copies all fourteen fields through the accessors into a fresh object made by the
         * no-argument constructor. The copy is not attached to Realm.
         */
        fun copyData(data: CalendarData): CalendarData {
            val tempData = CalendarData()
            tempData.setAccountCalendarId(data.getAccountCalendarId())
            tempData.setUpdateDate(data.getUpdateDate())
            tempData.setAccountListId(data.getAccountListId())
            tempData.setCalendarListId(data.getCalendarListId())
            tempData.setDesignCategoriesId(data.getDesignCategoriesId())
            tempData.setAccountGrowsnapId(data.getAccountGrowsnapId())
            tempData.setName(data.getName())
            tempData.setStartDate(data.getStartDate())
            tempData.setFinishDate(data.getFinishDate())
            tempData.setAccountTagId(data.getAccountTagId())
            tempData.setRecommendFlg(data.getRecommendFlg())
            tempData.setDeleteFlg(data.getDeleteFlg())
            tempData.setNiThumbUrl(data.getNiThumbUrl())
            tempData.setNiPersonLang(data.getNiPersonLang())
            return tempData
        }

        /**
         * Only six fields are shared. accountCalendarId and accountListId stay -1, accountTagId,
         * niThumbUrl and niPersonLang stay empty, and the other ints stay 0. Saving several such
         * copies would therefore reuse the key -1.
         */
        fun copyCommonData(data: CommonCalendarData): CalendarData {
            val tempData = CalendarData()
            tempData.setCalendarListId(data.getCalendarListId())
            tempData.setUpdateDate(data.getUpdateDate())
            tempData.setName(data.getName())
            tempData.setStartDate(data.getStartDate())
            tempData.setFinishDate(data.getFinishDate())
            tempData.setDeleteFlg(data.getDeleteFlg())
            return tempData
        }

    }

}
