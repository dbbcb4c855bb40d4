/*
 * Creates one small single-line label for a calendar event and appends it to the row's
 * calendarEventRow table row. Its width comes from a weight held in a shared reference, and its
 * colours come from the event's kind.
 */
package jp.co.welvelix.growsnap.calendar

import android.util.TypedValue.COMPLEX_UNIT_SP
import android.view.View
import android.widget.TableRow
import android.widget.TextView
import androidx.core.content.ContextCompat
import jp.co.welvelix.growsnap.R
import kotlin.jvm.internal.Ref
import kotlin.math.ceil

class EventTextViewBuilder(
    private val rowBuilder: AddEventRow,
    private val params: TableRow.LayoutParams,
    private val weight: Ref.IntRef,
    private val event: CalendarEventListAdapter.CalendarRowData,
    private val eventRow: View
) {
    fun invoke() {
        val textView = TextView(rowBuilder.adapter.context).apply {
            // セル幅の比率
            params.weight = weight.element.toFloat()
            layoutParams = params

            // 1dp をピクセルに換算
            val padding = ceil(context.resources.displayMetrics.density).toInt() * 1
            setPadding(padding, padding, padding, padding)
            setSingleLine()

            // 省略表示を行わない
            ellipsize = null
            text = event.name
            setTextSize(COMPLEX_UNIT_SP, 8.toFloat())
            when {
                // Events with no positive account id that come from a calendar list or are
                // recommended get an outline style. Any positive account id gets the grey fill,
                // and all other events get the active fill.
                event.accountGrowsnapId <= 0 && (event.calendarListId > 0 || event.recommendFlg == 1) -> {
                    setBackgroundResource(R.drawable.border_calendar_event)
                    setTextColor(ContextCompat.getColor(context, R.color.colorMenu))
                }
                event.accountGrowsnapId > 0 -> {
                    setBackgroundResource(R.drawable.fill_calendar_event_inactive)
                    setTextColor(ContextCompat.getColor(context, R.color.colorDarkGrey))
                }
                else -> {
                    setBackgroundResource(R.drawable.fill_calendar_event_active)
                    setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                }
            }
        }
        // eventRowにTextViewを追加
        eventRow.findViewById<TableRow>(R.id.calendarEventRow).addView(textView)
    }
}
