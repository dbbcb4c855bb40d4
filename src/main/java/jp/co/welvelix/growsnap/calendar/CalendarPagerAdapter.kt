/*
 * Supplies ViewPager pages where each position is one month, counted from January 1900.
 * instantiateItem creates a CustomCalendarView and builds its content off the main thread through
 * CalendarPageSetup. It keeps that job on the view so destroyItem can cancel its child coroutines.
 * setPrimaryItem records the visible page, and the border helpers look up tagged images only
 * inside it. getPositionByCalendar and getSelectedDisplayCalendar convert between a month and its
 * position.
 */
package jp.co.welvelix.growsnap.calendar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TableLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter

import java.util.Calendar

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.db.model.HolidayData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * viewPager向け PageApdapter
 */
class CalendarPagerAdapter(
	val context: Context,
	private val scope: CoroutineScope,
	val presenter: CalendarContract.Presenter,
	internal val calendarFragmentListener: CalendarFragment.CalendarFragmentListener?
) : PagerAdapter(), CoroutineScope by scope{
	/**
	 * The page ViewPager last reported as primary. It is null until the first setPrimaryItem call,
	 * and while it is null the border helpers do nothing.
	 */
	var currentItem: View? = null
		private set

	override fun instantiateItem(container: ViewGroup, position: Int): Any {
		val customCalendarView = CustomCalendarView(context).also {
			// Runs on GlobalScope with Dispatchers.Default rather than the adapter's scope, so the
			// setup work is reachable only through the job stored on the view.
			it.job = GlobalScope.launch(Dispatchers.Default) {
				CalendarPageSetup(this@CalendarPagerAdapter, position, it).run()
			}
		}

		container.addView(customCalendarView)
		return customCalendarView
	}

	override fun setPrimaryItem(container: ViewGroup, position: Int, o: Any) {
		if (currentItem != o) {
			currentItem = o as View
		}
		super.setPrimaryItem(container, position, o)
	}

	override fun isViewFromObject(view: View, o: Any): Boolean = view == o

	override fun destroyItem(container: ViewGroup, position: Int, o: Any) {
		(o as? CustomCalendarView)?.job?.cancelChildren()
		container.removeView(o as View)
	}

	override fun getCount() = PAGE_COUNT

	/**
	 * viewpagerの表示カレンダーと対応するpositinoを取得
	 */
	fun getPositionByCalendar(displayCal: Calendar): Int {
		val diffYear = displayCal[Calendar.YEAR] - MIN_YEAR
		val diffMonth = 12 - (displayCal[Calendar.MONTH] + 1)
		// Gives (year − 1900) × 12 + zero-based month. For March 2024, diffYear is 124 and
		// diffMonth is 9, so 124 × 12 + 11 − 9 = 1490. When diffYear exceeds 200 it returns
		// PAGE_COUNT − 1.
		return if (diffYear <= MAX_YEAR-MIN_YEAR) diffYear*12 + 11-diffMonth else PAGE_COUNT - 1
	}

	/**
	 * viewPagerのPositionから表示カレンダーを取得
	 */
	fun getSelectedDisplayCalendar(position: Int) = Calendar.getInstance().apply {
		set(Calendar.YEAR, MIN_YEAR)
		set(Calendar.MONTH, Calendar.JANUARY)
		set(Calendar.DAY_OF_MONTH, 1)
		set(Calendar.HOUR_OF_DAY, 0)
		set(Calendar.MINUTE, 0)
		set(Calendar.SECOND, 0)
		set(Calendar.MILLISECOND, 0)
		// This is the inverse of getPositionByCalendar: 1490 splits into 124 years and 2 months,
		// giving March 1, 2024 at midnight, while position 0 stays at January 1900.
		if (position > 0) {
			val yearCount = position / 12
			val monthCount = position % 12
			add(Calendar.YEAR, yearCount)
			add(Calendar.MONTH, monthCount)
		}
	}

	internal suspend fun setCalendarHeaderView(calendarView: CustomCalendarView, position: Int) =
		CalendarHeaderBinder(this, calendarView, position).bind()

	internal suspend fun setCalendarView(calendarView: CustomCalendarView) = coroutineScope {
		calendarView.findViewById<TableLayout>(R.id.calendarTable).let { calendarTable ->
			LayoutInflater.from(context).inflate(R.layout.calendar_row_day, calendarTable, false)
				.let { dayRow ->
					calendarTable.addView(dayRow)
					setDateList(calendarView)
				}
		}
	}

	internal suspend fun setDateList(calendarView: CustomCalendarView) = DateListLoader(this, calendarView)()

	internal suspend fun addDateRow(calendarView: CustomCalendarView, holidayList: List<HolidayData>, calendarList: List<Calendar>) =
		DateRowCoroutine(this, calendarView, calendarList, holidayList).run()

	/**
	 * 選択された日付に対してView内の日付の境界線を黒でつける
	 */
	internal fun showBoldBorder(selectedTag: String, tag: String) {
		// Hides the border on the previously selected tag, then shows it on the new tag, searching
		// only within the current page.
		currentItem?.let { view ->
			(view.findViewWithTag<ImageView>(selectedTag))?.let {
				if (it.visibility == View.VISIBLE) {
					it.visibility = View.INVISIBLE
				}
			}
			((view.findViewWithTag<ImageView>(tag))?.also { v ->
				v.visibility = View.VISIBLE
			})
		}
	}

	/**
	 * 選択された日付の太い境界線を非表示にする
	 */
	fun resetBoldBorder(selectedTag: String) {
		currentItem?.let { view ->
			(view.findViewWithTag<ImageView>(selectedTag))?.let {
				if (it.visibility == View.VISIBLE) {
					it.visibility = View.INVISIBLE
				}
			}
		}
	}

	internal suspend fun addEventRow(
		calendarView: CustomCalendarView,
		events: Array<CalendarEventListAdapter.CalendarRowData?>,
		calendarList: List<Calendar>
	) = AddEventRow(this, calendarView, calendarList, events).run()

	/**
	 * A page view inflated from calendar_table. job holds its setup coroutine, and selectedTag
	 * holds the border tag of the day last clicked so the next click can hide it.
	 */
	class CustomCalendarView(context: Context) : ConstraintLayout(context) {
		var job: Job? = null
		val displayCalendar: Calendar = Calendar.getInstance()
		var selectedTag = ""
		init {
			inflate(context, R.layout.calendar_table, this)
		}
	}

	companion object {
		/**
		 * Equals (MAX_YEAR − MIN_YEAR) × 12 months.
		 */
		const val PAGE_COUNT = 2400
		const val IMAGE_TAG = "calendarBorderView"
		private const val MIN_YEAR = 1900
		private const val MAX_YEAR = 2100
	}
}
