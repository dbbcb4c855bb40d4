/*
 * Builds one week row of events for a month page: the row is inflated detached, and in-month day
 * cells get tap handling. Then each of the seven columns becomes either an EventRowCoroutine cell
 * or an event cell spanning matching neighbours. The row is attached last, and all view work runs
 * on the main dispatcher.
 */
package jp.co.welvelix.growsnap.calendar

import android.view.LayoutInflater
import android.view.View
import android.widget.TableLayout
import java.util.Calendar
import jp.co.welvelix.growsnap.R
import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * カレンダーのイベント行を1行分構築してテーブルに追加する。
 * 7日分のセルを走査し、同一イベントが続く場合は横に結合（連続する日にまたがるイベントを1セルで表示）。
 */
class AddEventRow(
    internal val adapter: CalendarPagerAdapter,
    internal val calendarView: CalendarPagerAdapter.CustomCalendarView,
    private val calendarList: List<Calendar>,
    private val events: Array<CalendarEventListAdapter.CalendarRowData?>
) {

    /**
     * calendarList and events must each hold at least seven entries, ordered Sunday to Saturday
     * like the cells.
     */
    suspend fun run() {
        val table = calendarView.findViewById<TableLayout>(R.id.calendarTable)
        // Passing the table with attachToRoot false gives the row the table's layout params
        // without adding it yet.
        val newRow = LayoutInflater.from(adapter.context).inflate(R.layout.calendar_row_event, table, false)

        // 行全体のセル配列（Sun〜Sat）
        val cells = arrayOf(
            newRow.findViewById<View>(R.id.calendarEventSun),
            newRow.findViewById(R.id.calendarEventMon),
            newRow.findViewById(R.id.calendarEventTue),
            newRow.findViewById(R.id.calendarEventWed),
            newRow.findViewById(R.id.calendarEventThu),
            newRow.findViewById(R.id.calendarEventFri),
            newRow.findViewById(R.id.calendarEventSat)
        )

        // 表示月に含まれる日のセルを1つずつ設定
        cells.forEachIndexed { i, cell ->
            val date = calendarList[i]
            // Only the month field is compared, so leading or trailing days from a neighbouring
            // month get no click binding.
            if (calendarView.displayCalendar.get(Calendar.MONTH) == date.get(Calendar.MONTH)) {
                withContext(Dispatchers.Main) { EventClickBinder(cell, date, this@AddEventRow).invoke() }
            }
        }

        // セル用のサイズ（14dp 相当）
        val density = adapter.context.resources.displayMetrics.density
        // Density is rounded up first, so a density of 2.75 gives 14 * 3 = 42 pixels rather than
        // 38.5.
        val str14dp = 14 * ceil(density).toInt()

        // 連続する同一イベントを検出してセルを結合
        var i = 0
        while (i < 7) {
            val lp = withContext(Dispatchers.Main) { EventRowLayoutParamsBuilder(str14dp).invoke() }
            val event = events[i]
            val colDate = calendarList[i]
            // Out-of-month columns take this path even when they hold an event, so such events are
            // never drawn.
            if (event == null || calendarView.displayCalendar.get(Calendar.MONTH) != colDate.get(Calendar.MONTH)) {
                withContext(Dispatchers.Main) { EventRowCoroutine(adapter, lp, newRow).run() }
            } else {
                var rowSpan = 1
                if (i < 6) {
                    // Scans right while the next column has an event with the same three ids and
                    // lies in the displayed month, and the inner i++ consumes each one. For
                    // example, matching events in columns 2, 3 and 4 give rowSpan 3 and leave i at
                    // 4.
                    for (j in (i + 1)..6) {
                        if (events[j] == null) break
                        if (event.accountCalendarId != events[j]!!.accountCalendarId) break
                        if (event.accountGrowsnapId != events[j]!!.accountGrowsnapId) break
                        if (event.calendarListId != events[j]!!.calendarListId) break
                        if (calendarView.displayCalendar.get(Calendar.MONTH) != calendarList[j].get(Calendar.MONTH)) break
                        rowSpan++
                        // 結合したセルは読み飛ばす
                        i++
                    }
                }
                withContext(Dispatchers.Main) { EventTextViewBuilder(this@AddEventRow, lp, Ref.IntRef().apply { element = rowSpan }, event, newRow).invoke() }
            }
            // Steps past the last consumed column, for example from 4 to 5.
            i++
        }

        // カレンダービューに行を追加
        withContext(Dispatchers.Main) { EventRowAttacher(table, newRow).invoke() }
    }
}
