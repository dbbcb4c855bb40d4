/*
 * Appends a prepared event row to the calendar table, after any rows already added.
 */
package jp.co.welvelix.growsnap.calendar

import android.view.View
import android.widget.TableLayout

class EventRowAttacher(
    private val calendarTable: TableLayout,
    private val eventRow: View
) {
    fun invoke() {
        // イベント表示行を追加
        calendarTable.addView(eventRow)
    }
}
