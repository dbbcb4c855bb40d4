/*
 * Turns year-month-day text into a Date, giving null instead of an exception when the text cannot
 * be parsed.
 */
package jp.co.welvelix.growsnap.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * yyyy-MM-dd の日付文字列をDateに変換する。変換できない場合はnull
 */
fun String.parseDate(): Date? {
    return try {
        // SimpleDateFormat is lenient by default and ignores trailing text, so "2020-13-01"
        // becomes 1 January 2021 and "2020-01-05x" still parses.
        SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN).parse(this)
    } catch (e: ParseException) {
        null
    }
}
