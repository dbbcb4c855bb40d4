/*
 * Appends a ready-made date row view to the end of the calendar table.
 */
package jp.co.welvelix.growsnap.calendar

import android.view.View
import android.widget.TableLayout

internal fun addDateRowToTable(
	calendarTable: TableLayout,
	dateRow: View
) = calendarTable.addView(dateRow)
