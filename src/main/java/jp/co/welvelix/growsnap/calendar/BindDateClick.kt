/*
 * Makes a date cell's FrameLayout parent clickable. A tap loads that day's events, saves the day
 * as the presenter's target time and reports it to the fragment listener. It then moves the bold
 * border from the previously selected tag to this day's tag.
 */
package jp.co.welvelix.growsnap.calendar

import android.view.View
import android.view.ViewParent
import android.widget.FrameLayout

import java.util.Calendar

internal fun bindDateClick(
	parent: ViewParent,
	cal: Calendar,
	adapter: CalendarPagerAdapter,
	calendarView: CalendarPagerAdapter.CustomCalendarView
) {
	(parent as FrameLayout).setOnClickListener(object : View.OnClickListener {
		override fun onClick(view: View) {
			// イベントデータを取得して表示するようにする
			adapter.presenter.loadTargetEventList(cal.time)

			// 表示されているカレンダーの年月データを保持
			adapter.presenter.targetDateTime = cal.timeInMillis
			adapter.calendarFragmentListener?.onChangeCalendarYearMonth(adapter.presenter.targetDateTime)
			val month = String.format("%02d", cal.get(Calendar.MONTH) + 1)
			val day = String.format("%02d", cal.get(Calendar.DAY_OF_MONTH))
			// The month and day are zero-padded, so March 5 gives IMAGE_TAG + "0305", which
			// matches the tag on that day's border image.
			val tag = "${CalendarPagerAdapter.IMAGE_TAG}$month$day"
			adapter.showBoldBorder(calendarView.selectedTag, tag)
			calendarView.selectedTag = tag
		}
	})
}
