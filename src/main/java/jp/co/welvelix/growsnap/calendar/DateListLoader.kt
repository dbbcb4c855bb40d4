/*
 * Builds the week grid of one month page. It moves back from the displayed date to the start of
 * its week, then walks weekOfMonth weeks of seven days. For each week it adds one date row and
 * three event rows. The holiday list is fetched in the caller's context, the grid is built on
 * Dispatchers.Default, and each day's event lookup switches to Dispatchers.Main.
 */
package jp.co.welvelix.growsnap.calendar

import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * カレンダーの日付データを非同期でロードし、表示に追加するクラス。
 */
class DateListLoader(
    private val adapter: CalendarPagerAdapter,
    private val calendarView: CalendarPagerAdapter.CustomCalendarView
) {

    suspend operator fun invoke() {
        val holidayList = adapter.presenter.getHolidayList()
        val addCalendar = Calendar.getInstance().apply {
            time = Date(calendarView.displayCalendar.timeInMillis)
        }

        val weekOfMonth = addCalendar.getActualMaximum(Calendar.WEEK_OF_MONTH)
        // DAY_OF_WEEK is 1 for Sunday, so a Wednesday (4) gives diff 3 and steps back to that
        // week's Sunday.
        val diff = addCalendar.get(Calendar.DAY_OF_WEEK) - 1
        addCalendar.add(Calendar.DAY_OF_MONTH, -diff)

        withContext(Dispatchers.Default) {
            for (w in 0 until weekOfMonth) {
                val weekCalendarList = mutableListOf<Calendar>()
                for (i in 0..6) {
                    // Each day needs its own copy, because addCalendar keeps advancing.
                    val dayCalendar = Calendar.getInstance().apply {
                        time = addCalendar.time
                    }
                    weekCalendarList.add(dayCalendar)
                    addCalendar.add(Calendar.DAY_OF_MONTH, 1)
                }

                adapter.addDateRow(calendarView, holidayList, weekCalendarList)

                // There are three slots per weekday, so any events after the third on a day are
                // not shown.
                val eventWeekList: MutableList<Array<CalendarEventListAdapter.CalendarRowData?>> = mutableListOf(
                    arrayOfNulls(7), arrayOfNulls(7), arrayOfNulls(7)
                )

                for ((dateIdx, calendar) in weekCalendarList.withIndex()) {
                    val eventList = withContext(Dispatchers.Main) {
                        adapter.presenter.getEventCalendarListByDateRange(calendar.time)
                    }

                    if (eventList.isNotEmpty()) {
                        for ((eventIdx, event) in eventList.withIndex()) {
                            eventWeekList[eventIdx][dateIdx] = event
                            // Stop after filling index 2; a fourth event would index past the
                            // three rows.
                            if (eventIdx + 1 >= eventWeekList.size) {
                                break
                            }
                        }
                    }
                }

                // Three event rows are added for every week, even when all of their cells are
                // null.
                for (eventRow in eventWeekList) {
                    adapter.addEventRow(calendarView, eventRow, weekCalendarList)
                }
            }
        }
    }
}
