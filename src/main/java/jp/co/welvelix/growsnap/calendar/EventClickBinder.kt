/*
 * Makes a tapped calendar cell load that day's events, store its time as the presenter's target
 * and then notify the fragment listener, which reads that target back, so the order matters. It
 * also moves the bold border from the previous tag to the new one.
 */
package jp.co.welvelix.growsnap.calendar

import android.view.View
import java.util.Calendar

class EventClickBinder(
    private val eventView: View,
    private val cal: Calendar,
    private val rowBuilder: AddEventRow
) {
    fun invoke() {
        eventView.setOnClickListener {
            // タップした日付の予定一覧を読み込む
            rowBuilder.adapter.presenter.loadTargetEventList(cal.time)
            // 対象日時を更新
            rowBuilder.adapter.presenter.targetDateTime = cal.timeInMillis

            rowBuilder.adapter.calendarFragmentListener?.apply {
                // 表示月を更新
                onChangeCalendarYearMonth(rowBuilder.adapter.presenter.targetDateTime)
            }
            // Calendar.MONTH is zero-based, so March gives 2 + 1, padded to "03"; with day 5 the
            // tag ends in 0305.
            val month = String.format("%02d", cal[Calendar.MONTH] + 1)
            val day = String.format("%02d", cal[Calendar.DAY_OF_MONTH])
            // タップした日付のタグ名
            val selectedTag = "calendarBorderView$month$day"
            // 以前に選択された日付のborderを消す
            rowBuilder.adapter.showBoldBorder(rowBuilder.calendarView.selectedTag, selectedTag)
            // 選択された日付のタグを保持
            rowBuilder.calendarView.selectedTag = selectedTag
        }
    }
}
