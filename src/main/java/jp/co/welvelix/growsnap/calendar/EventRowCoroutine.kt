/*
 * Appends an empty filler View with weight 1 to the event TableRow. Nothing here switches
 * dispatcher, so the caller chooses the thread.
 */
package jp.co.welvelix.growsnap.calendar

import android.view.View
import android.widget.TableRow

import jp.co.welvelix.growsnap.R

class EventRowCoroutine(
    private val adapter: CalendarPagerAdapter,
    private val lp: TableRow.LayoutParams,
    private val eventRow: View,
) {
    suspend fun run() {
        val eventView = View(adapter.context)
        // This changes the weight on the LayoutParams object that was passed in.
        lp.weight = 1.0f
        eventView.layoutParams = lp
        val row = eventRow.findViewById<TableRow>(R.id.calendarEventRow)
        row.addView(eventView)
    }
}
