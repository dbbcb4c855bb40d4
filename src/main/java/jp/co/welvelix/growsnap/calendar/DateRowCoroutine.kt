/*
 * Builds one seven-day row of the month grid and adds it to the calendar table. It inflates a row
 * layout and pairs the border ImageViews and date TextViews with calendarList by index, so index 0
 * is Sunday and calendarList needs at least seven entries. Every view change runs inside
 * withContext(Dispatchers.Main), so run can be called from a background dispatcher. The row is
 * attached to the table only after all cells are set up.
 */
package jp.co.welvelix.growsnap.calendar

import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import java.util.Calendar

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.db.model.HolidayData
import jp.co.welvelix.growsnap.utils.SharedPrefUtil
import jp.co.welvelix.growsnap.utils.isToday

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DateRowCoroutine(
    private val adapter: CalendarPagerAdapter,
    private val calendarView: CalendarPagerAdapter.CustomCalendarView,
    private val calendarList: List<Calendar>,
    private val holidayList: List<HolidayData>,
) {
    suspend fun run() {
        val grid = calendarView.findViewById<TableLayout>(R.id.calendarTable)
        // The grid is passed only so layout params are created for it; attachToRoot is false
        // because the row is added at the end of run.
        val dateRow = LayoutInflater.from(adapter.context).inflate(R.layout.calendar_row_num, grid, false)
        //日付を表示するTextView
        val dateViewList = listOf(
            dateRow.findViewById<TextView>(R.id.calendarSunNum),
            dateRow.findViewById<TextView>(R.id.calendarMonNum),
            dateRow.findViewById<TextView>(R.id.calendarTueNum),
            dateRow.findViewById<TextView>(R.id.calendarWedNum),
            dateRow.findViewById<TextView>(R.id.calendarThuNum),
            dateRow.findViewById<TextView>(R.id.calendarFriNum),
            dateRow.findViewById<TextView>(R.id.calendarSatNum)
        )
        //枠組みのimageview
        val dateBorderList = listOf(
            dateRow.findViewById<ImageView>(R.id.calendarSunBorder),
            dateRow.findViewById<ImageView>(R.id.calendarMonBorder),
            dateRow.findViewById<ImageView>(R.id.calendarTueBorder),
            dateRow.findViewById<ImageView>(R.id.calendarWedBorder),
            dateRow.findViewById<ImageView>(R.id.calendarThuBorder),
            dateRow.findViewById<ImageView>(R.id.calendarFriBorder),
            dateRow.findViewById<ImageView>(R.id.calendarSatBorder)
        )
        //pushからの起動かどうか
        val startCalendarFromPush =
            SharedPrefUtil(adapter.context).getStartCalendarFromPush(GrowsnapApplication.instance.user.accountListId)
        //枠組みDataBinding
        dateBorderList.forEachIndexed { i, imageView ->
            val calendar = calendarList.get(i)
            // This is the zero-padded month only, and Calendar.MONTH is zero-based, so March 5
            // gives the tag "calendarBorderView0305".
            val yearMonth = String.format("%02d", calendar.get(Calendar.MONTH) + 1)
            val day = String.format("%02d", calendar.get(Calendar.DATE))
            imageView.tag = "calendarBorderView" + yearMonth + day
            // A fresh Calendar is built for each cell from the presenter's target time and is used
            // for the visibility check against this cell's date.
            val targetCal = Calendar.getInstance()
            targetCal.timeInMillis = adapter.presenter.targetDateTime  //対象の日付
            withContext(Dispatchers.Main) {
                updateDateRowVisibility(imageView, targetCal, calendar, startCalendarFromPush)
            }
        }
        //日付DataBinding
        dateViewList.forEachIndexed { i, textView ->
            val calendarData = calendarList.get(i)
            //対象の月
            if(calendarView.displayCalendar.get(Calendar.MONTH) == calendarData.get(Calendar.MONTH)){
                //TODO 「textViewのtagに calendarData」いれたら動的なセルの背景色変更で不要な可能性有
                //複数日のイベント有りした場合の背景色
                val parent = textView.parent
                // Click handling is bound only for days in the displayed month whose TextView sits
                // in a FrameLayout. Days from neighbouring months get no click binding.
                if(parent is FrameLayout){
                    withContext(Dispatchers.Main) {
                        bindDateClick(parent, calendarData, adapter, calendarView)
                    }
                }
            }
            // Days outside the displayed month get no number, styling or holiday colour here.
            if(calendarView.displayCalendar.get(Calendar.MONTH) == calendarData.get(Calendar.MONTH)){
                withContext(Dispatchers.Main) {
                    //日付
                    textView.text = calendarData.get(Calendar.DATE).toString()
                    //当日
                    if (calendarData.isToday()) {
                        //文字大きくする
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
                        //太字にする
                        textView.setTypeface(null, Typeface.BOLD)
                    }
                    //祝日の色にする
                    val holiday = holidayList.filter {
                        // A holiday matches only on exact equality with the cell's time value, so
                        // both must carry the same time of day.
                        it.day == calendarData.time
                    }
                    // The holiday colour is applied after the today styling, so a holiday that is
                    // also today is both bold and coloured.
                    if (holiday.isNotEmpty()) {
                        textView.setTextColor(ContextCompat.getColor(textView.context, R.color.calendar_holiday_color))
                    }
                }
            }
        }
        // The finished row is appended last, so the table never shows a half-configured row.
        withContext(Dispatchers.Main) {
            addDateRowToTable(grid, dateRow)
        }
    }
}
