/*
 * Formats Calendar and Date values as month-day, year-month-day and compact timestamp strings, and
 * compares calendars by calendar day. Each formatter builds a new SimpleDateFormat with
 * Locale.JAPAN on every call. Any exception, such as a separator containing an unquoted letter
 * that is not a pattern letter, yields an empty string.
 */
package jp.co.welvelix.growsnap.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 月と日を整形して取得する
 * @param separator
 * @param zeroPadding
 */
fun Calendar.formatMMDD(separator: String = "/", zeroPadding: Boolean = false): String {
    return try {
        if (zeroPadding) {
            // With separator "-", month 3 day 5 gives "03-05" when padded and "3-5" otherwise.
            SimpleDateFormat("MM" + separator + "dd", Locale.JAPAN).format(time)
        } else {
            SimpleDateFormat("M" + separator + "d", Locale.JAPAN).format(time)
        }
    } catch (e: Exception) {
        ""
    }
}

fun Date.formatYYYYMMDDHHmmss(zeroPadding: Boolean = false): String {
    return try {
        if (zeroPadding) {
            SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN).format(this)
        } else {
            // Without padding or separators the fields run together, so month 1 day 12 and month
            // 11 day 2 both produce "112" after the year.
            SimpleDateFormat("yyyyMdHms", Locale.JAPAN).format(this)
        }
    } catch (e: Exception) {
        ""
    }
}

fun Date.formatMMDD(separator: String = "/", zeroPadding: Boolean = false): String {
    return try {
        if (zeroPadding) {
            SimpleDateFormat("MM" + separator + "dd", Locale.JAPAN).format(this)
        } else {
            SimpleDateFormat("M" + separator + "d", Locale.JAPAN).format(this)
        }
    } catch (e: Exception) {
        ""
    }
}

/**
 * 年、月、日を整形して取得する
 * @param separator
 * @param zeroPadding
 */
fun Calendar.formatYYYYMMDD(separator: String = "/", zeroPadding: Boolean = false): String {
    return try {
        if (zeroPadding) {
            SimpleDateFormat(
                "yyyy" + separator + "MM" + separator + "dd", Locale.JAPAN
            ).format(time)
        } else {
            SimpleDateFormat("yyyy" + separator + "M" + separator + "d", Locale.JAPAN).format(time)
        }
    } catch (e: Exception) {
        ""
    }
}

/**
 * 日付での比較
 */
fun Calendar.compareByDate(another: Calendar): Int {
    // Only the sign is reliable: across different years the year difference is returned, not a
    // count of days, and the time of day is ignored.
    val res = this.get(Calendar.YEAR) - another.get(Calendar.YEAR)
    return if (res == 0) {
        this.get(Calendar.DAY_OF_YEAR) - another.get(Calendar.DAY_OF_YEAR)
    } else {
        res
    }
}

/**
 * 日付が今日かどうか
 */
fun Calendar.isToday(): Boolean {
    val today = Calendar.getInstance()
    // Today uses the default time zone, while this calendar's fields are read in its own zone.
    return today[Calendar.YEAR] == this[Calendar.YEAR] && today[Calendar.MONTH] == this[Calendar.MONTH] && today[Calendar.DAY_OF_MONTH] == this[Calendar.DAY_OF_MONTH]
}
