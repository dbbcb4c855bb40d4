/*
 * Fills in the header of one calendar month page: the year-month title with a click handler, the
 * number of events up to the end of the month, and labels naming the previous and next months.
 * bind reads calendarView.displayCalendar once and derives the neighbouring months from it,
 * rolling the year over at the ends. The neighbour labels are set only when position is inside the
 * pager's range.
 */
package jp.co.welvelix.growsnap.calendar

import android.view.View
import android.widget.TextView
import java.util.Calendar
import java.util.Date
import jp.co.welvelix.growsnap.R

/**
 * カレンダーのヘッダーUI（年月・イベント数・前後ヒント）を構築するクラス。
 */
class CalendarHeaderBinder(
    internal val adapter: CalendarPagerAdapter,
    internal val calendarView: CalendarPagerAdapter.CustomCalendarView,
    private val position: Int
) {

    fun bind(): View {
        val calendar = calendarView.displayCalendar
        val tempYear = calendar.get(Calendar.YEAR)
        val tempMonth = calendar.get(Calendar.MONTH) + 1
        // Month 12 of year Y gives next Y+1/1, and month 1 gives previous Y-1/12; any other month
        // only shifts the month by one.
        val nextYear = if (tempMonth == 12) tempYear + 1 else tempYear
        val nextMonth = if (tempMonth == 12) 1 else tempMonth + 1
        val prevYear = if (tempMonth == 1) tempYear - 1 else tempYear
        val prevMonth = if (tempMonth == 1) 12 else tempMonth - 1

        calendarView.findViewById<TextView>(R.id.currentYearMonth).apply {
            text = context.getString(R.string.calendar_current_yearmonth, tempYear, tempMonth)
            setOnClickListener(HeaderClickListener(this@CalendarHeaderBinder, tempYear, tempMonth))
        }

        calendarView.findViewById<TextView>(R.id.currentEventCount).apply {
            val startDate = calendar.time
            // A separate Calendar is used so that moving to the month's last day leaves the shared
            // displayCalendar unchanged; endDate keeps the start's time of day.
            val lastCalendar = Calendar.getInstance().apply {
                time = Date(calendar.timeInMillis)
                set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
            }
            val endDate = lastCalendar.time
            val eventCount = adapter.presenter.getEventCalendarListCount(startDate, endDate)
            text = context.getString(R.string.calendar_current_event_count, eventCount)
        }

        calendarView.findViewById<TextView>(R.id.prevYearMonth).apply {
            // On page 0 the label is not set, so it keeps whatever text it already had.
            if (this@CalendarHeaderBinder.position > 0) {
                text = context.getString(R.string.calendar_prev_yearmonth, prevYear, prevMonth)
            }
        }

        return calendarView.findViewById<TextView>(R.id.nextYearMonth).apply {
            // The same applies on the last page, 2399, for the next-month label.
            if (this@CalendarHeaderBinder.position < 2399) {
                text = context.getString(R.string.calendar_next_yearmonth, nextYear, nextMonth)
            }
        }
    }
}
