@file:JvmName("SharedPrefUtilKt")

package jp.co.welvelix.growsnap.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * yyyy/MM/dd形式のCalendarの文字列化
 * @receiver 文字列化するCalendar
 */
internal fun Calendar.format(): String {
    // A formatting failure yields an empty string instead of throwing.
    return try {
        SimpleDateFormat(
            "yyyy/MM/dd",
            Locale.JAPAN
        ).format(time)
    } catch (e: Exception) {
        ""
    }
}

/**
 * yyyy/MM/dd形式の文字列のCalendar化
 * @receiver Calendar化する文字列
 */
internal fun String.parse(): Calendar {
    // An unparseable string yields a null date here instead of an exception.
    val date = try {
        SimpleDateFormat(
            "yyyy/MM/dd",
            Locale.JAPAN
        ).parse(this)
    } catch (e: Exception) {
        null
    }

    // The Calendar starts as the current moment and is then overwritten by the parsed date, if any.
    val calendar = Calendar.getInstance()
    if (date != null) {
        calendar.time = date
    }
    return calendar
}
