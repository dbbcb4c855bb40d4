/*
 * Realm model for one calendar product record per account, keyed by accountListId. It is built
 * from a ProductCalendarModel, whose missing thumbnails become empty strings and whose date
 * strings are parsed into Date values.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.co.welvelix.growsnap.api.model.ProductCalendarModel

open class ProductCalendarData: RealmObject {
    @PrimaryKey
    open var accountListId: Int = -1
    open var orderListId: Int? = null
    open var accountGrowsnapId: Int? = null
    open var gsThumbnail: String = ""
    open var niOrderGsThumb: String? = null
    open var registerDate: Date? = null
    open var calendarOrderLimit: Date? = null

    constructor()

    constructor(acntListId: Int, productCalendarModel: ProductCalendarModel): this() {
        accountListId = acntListId
        orderListId = productCalendarModel.orderListId
        accountGrowsnapId = productCalendarModel.accountGrowsnapId
        // gsThumbnail is non-null, so a missing value becomes an empty string.
        gsThumbnail = productCalendarModel.gsThumbnail ?: ""
        // Also falls back to an empty string even though the field allows null.
        niOrderGsThumb = productCalendarModel.niOrderGsThumb ?: ""
        registerDate = parseDate(productCalendarModel.registerDate)
        calendarOrderLimit = parseDate(productCalendarModel.calendarOrderLimit)
    }

    // Returns null when the string is missing or not in yyyy/MM/dd form
    private fun parseDate(dateStr: String?): Date? {
        val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN)
        return try {
            // A null dateStr makes parse throw, so the catch covers both missing and malformed
            // input.
            dateFormat.parse(dateStr)
        } catch (e: Exception) {
            null
        }
    }
}
