/*
 * Turns a pager position into a month counted from January 1900. It stores that month's first day
 * at midnight in the view's displayCalendar, then draws the header and day grid on the main
 * thread.
 */
package jp.co.welvelix.growsnap.calendar

import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * カレンダーの1ページ分（1ヶ月）のセットアップを行う。
 * 1900年1月1日から position ヶ月後の displayCalendar を設定し、ヘッダーと日付セルを描画する。
 */
internal class CalendarPageSetup(
    private val adapter: CalendarPagerAdapter,
    private val position: Int,
    private val calendarView: CalendarPagerAdapter.CustomCalendarView
) {

    suspend fun run() {
        // 表示月を position から算出
        val tmpCalendar = Calendar.getInstance()
        // Fixes the base at the first moment of January 1900 in the default time zone.
        tmpCalendar.set(Calendar.YEAR, 1900)
        tmpCalendar.set(Calendar.MONTH, Calendar.JANUARY)
        tmpCalendar.set(Calendar.DAY_OF_MONTH, 1)
        tmpCalendar.set(Calendar.HOUR_OF_DAY, 0)
        tmpCalendar.set(Calendar.MINUTE, 0)
        tmpCalendar.set(Calendar.SECOND, 0)
        tmpCalendar.set(Calendar.MILLISECOND, 0)
        // Zero or negative positions stay on the base month, while position 14 adds 1 year and 2
        // months, giving March of the following year.
        if (position > 0) {
            val incYear = position / 12
            val incMonth = position % 12
            tmpCalendar.add(Calendar.YEAR, incYear)
            tmpCalendar.add(Calendar.MONTH, incMonth)
        }
        // 表示月の設定
        val dispCalendar = calendarView.displayCalendar
        dispCalendar.time = tmpCalendar.time
        // displayCalendar is assigned before these calls, so both see the new month.
        withContext(Dispatchers.Main) {
            adapter.setCalendarHeaderView(calendarView, position)
            adapter.setCalendarView(calendarView)
        }
    }
}
