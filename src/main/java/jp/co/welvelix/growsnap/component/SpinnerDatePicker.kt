package jp.co.welvelix.growsnap.component

import android.app.DatePickerDialog
import android.content.Context
import java.util.Calendar
import jp.co.welvelix.growsnap.R

/**
 * スピナー表示の日付選択ダイアログ（Android 7.0ではテーマのdatePickerModeが効かないため）
 * futureDateがfalseの時は今日より未来の日付を選べない
 */
class SpinnerDatePicker(
    context: Context,
    listener: DatePickerDialog.OnDateSetListener,
    year: Int,
    monthOfYear: Int,
    dayOfMonth: Int,
    futureDate: Boolean
) : DatePickerDialog(context, R.style.SpinnerDatePickerStyle, listener, year, monthOfYear, dayOfMonth) {

    init {
        if (!futureDate) {
            datePicker.maxDate = Calendar.getInstance().timeInMillis
        }
    }
}
