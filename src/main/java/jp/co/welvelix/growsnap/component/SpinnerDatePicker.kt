/*
 * Builds a dialog holding a spinner-style DatePicker and reports the chosen date to the listener
 * only when OK is pressed; cancel reports nothing.
 */
package jp.co.welvelix.growsnap.component

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.view.ContextThemeWrapper
import android.widget.DatePicker
import java.util.Calendar
import jp.co.welvelix.growsnap.R

/**
 * スピナー式の日付選択ダイアログ（Android 7.0ではDatePickerDialogのスピナー指定が効かないため、
 * スピナー式のDatePickerを直接置く）
 * futureDateがfalseのとき未来日は選べない
 */
class SpinnerDatePicker(
    context: Context,
    private val listener: DatePickerDialog.OnDateSetListener,
    year: Int,
    month: Int,
    dayOfMonth: Int,
    futureDate: Boolean
) {
    private val datePicker = DatePicker(ContextThemeWrapper(context, R.style.SpinnerDatePickerStyle)).apply {
        // month is zero-based, as in Calendar; no change listener is needed because the values are
        // read when OK is pressed.
        init(year, month, dayOfMonth, null)
        if (!futureDate) {
            // The limit is the moment of construction, so a dialog kept open past midnight still
            // stops at the earlier day.
            maxDate = Calendar.getInstance().timeInMillis
        }
    }

    private val dialog = AlertDialog.Builder(ContextThemeWrapper(context, R.style.SpinnerDatePickerStyle))
        .setView(datePicker)
        .setPositiveButton(android.R.string.ok) { _, _ ->
            listener.onDateSet(datePicker, datePicker.year, datePicker.month, datePicker.dayOfMonth)
        }
        .setNegativeButton(android.R.string.cancel, null)
        .create()

    fun show() {
        dialog.show()
    }
}
