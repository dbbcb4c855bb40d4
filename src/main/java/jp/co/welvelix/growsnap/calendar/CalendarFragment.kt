/*
 * Shows a month calendar in a paging view, the event list for one day and a grid of items for the
 * month or a chosen day. The presenter is injected through setPresenter before onCreateView, which
 * reads it while wiring the adapters. Paging runs through onPageSelected, which launches a
 * main-thread coroutine that stores the new month in the presenter, resets its target date and
 * asks it to reload both lists. The presenter answers through the view callbacks here, which swap
 * adapter data and resize the grid. Navigation requests go to the host context when it implements
 * CalendarFragmentListener.
 */
package jp.co.welvelix.growsnap.calendar

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.appsflyer.AppsFlyerLib

import java.util.Calendar
import java.util.Date

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.db.model.GrowsnapData
import jp.co.welvelix.growsnap.layoutmanager.GsMainLayoutManager

import kotlin.coroutines.CoroutineContext
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Acts as its own coroutine scope on the main dispatcher, so launched work may touch views
 * directly.
 */
class CalendarFragment : Fragment(), CalendarContract.View, CoroutineScope, ViewPager.OnPageChangeListener {
    companion object {
        const val CALENDAR_COLUMN_NUM = 7

        fun newInstance() = CalendarFragment()
    }

    /**
     * Parent of every coroutine launched from onPageSelected; cancelled in onDetach.
     */
    private val job: Job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Set only when the attaching context implements the listener and cleared on detach, so every
     * call goes through a null-safe call.
     */
    private var calendarFragmentListener: CalendarFragmentListener? = null
    private lateinit var calendarPager: ViewPager
    private lateinit var calendarEventRecyclerView: RecyclerView
    private lateinit var emptyCalendarEventView: ConstraintLayout
    private lateinit var emptyCalendarEventHeader: TextView
    private lateinit var emptyCalendarEventRegisterButton: Button
    private lateinit var calendarGsHeaderTitle: TextView
    private lateinit var calendarGsRecyclerView: RecyclerView

    /**
     * lateinit, so it must be set before onCreateView runs, or the first read throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: CalendarContract.Presenter

    /**
     * The first onPageSelected call only flips this to true and returns without changing the
     * month; it is never reset afterwards.
     */
    private var isOperated: Boolean = false

    override fun setPresenter(presenter: CalendarContract.Presenter) {
        this.presenter = presenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_calendar, container, false)
        view.run {
            // カレンダー
            findViewById<ViewPager>(R.id.calendarPager).also {
                // The apply block moves the pager to the page for presenter.currentCalendar before
                // the page listener is added below.
                it.adapter = CalendarPagerAdapter(this.context, this@CalendarFragment, presenter
                        , calendarFragmentListener).apply {
                    it.currentItem = getPositionByCalendar(presenter.currentCalendar)
                }
                it.isFocusable = false
                calendarPager = it
                it.addOnPageChangeListener(this@CalendarFragment)
            }

            // カレンダーのイベントのRecyclerView
            val calendarEventRecyclerViewAdapter = CalendarEventListAdapter(this.context, presenter)
            findViewById<RecyclerView>(R.id.calendarEventRecyclerView).also {
                calendarEventRecyclerViewAdapter.setOnEventGsClickListener(object : CalendarEventListAdapter.OnEventGsClickListener {
                    override fun onClick(view: View, position: Int) {
                        // イベントに連携したGS詳細に遷移
                        val calendarRowData = calendarEventRecyclerViewAdapter.getItem(position)
                        // A linked id of zero or less means the row has no item yet, so the tap is
                        // tracked and the gallery opens to create one; otherwise the linked item's
                        // detail opens.
                        if (calendarEventRecyclerViewAdapter.getItem(position).accountGrowsnapId <= 0) {
                            AppsFlyerLib.getInstance().trackEvent(it.context, "tap_event_gs_create", null)
                            calendarFragmentListener?.onStartGalleryActivity(calendarRowData)
                            return
                        }

                        calendarFragmentListener?.onForwardGrowsnapDetail(calendarRowData)
                    }
                })
                calendarEventRecyclerViewAdapter.setOnEventItemClickListener(object : CalendarEventListAdapter.OnEventItemClickListener {
                    override fun onClick(view: View, position: Int) {
                        // Rows with a linked item ignore the row tap; startDate is
                        // force-unwrapped, so a null start date throws here.
                        if (calendarEventRecyclerViewAdapter.getItem(position).accountGrowsnapId > 0) {
                            return
                        }

                        // イベント詳細に遷移
                        calendarFragmentListener?.apply {
                            onStartEventDetail(calendarEventRecyclerViewAdapter.getItem(position).accountCalendarId
                                    , calendarEventRecyclerViewAdapter.getItem(position).startDate!!
                                    , calendarEventRecyclerViewAdapter.getItem(position).calendarListId)
                        }
                    }
                })
                it.adapter = calendarEventRecyclerViewAdapter
                it.isFocusable = false
                calendarEventRecyclerView = it
            }

            // 選択月のGSのヘッダータイトル
            val currentCalendar = presenter.currentCalendar
            findViewById<TextView>(R.id.calendarGsHeaderTitle).also {
                it.text = getString(R.string.calendar_current_gs_header
                        , currentYear(currentCalendar), currentMonth(currentCalendar))
                calendarGsHeaderTitle = it
            }

            // GSのRecyclerView
            findViewById<RecyclerView>(R.id.calendarGsRecyclerView).also {
                it.layoutManager = GsMainLayoutManager()
                it.adapter = CalendarGsListAdapter(this.context, presenter)
                calendarGsRecyclerView = it
            }

            // カレンダーの親のNestedScrollView
            findViewById<NestedScrollView>(R.id.calendarNestedScrollView).also {
                // The inner grid scrolls by itself only once the outer view has scrolled down to
                // the grid's top, so the outer view moves first.
                it.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener {
                    _, _, scrollY: Int, _, _ ->
                    calendarGsRecyclerView.isNestedScrollingEnabled = scrollY >= calendarGsRecyclerView.y
                })
            }

            // イベント未登録のビュー
            emptyCalendarEventView = findViewById(R.id.emptyCalendarEventView)
            emptyCalendarEventHeader = findViewById(R.id.emptyCalendarEventHeader)
            emptyCalendarEventRegisterButton = findViewById<Button>(R.id.emptyCalendarEventRegisterButton).also {
                it.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // -1L marks "no target date"; the current time is used instead, and the
                        // editor opens with id -1 and list id 0.
                        val targetDate = if (presenter.targetDateTime != -1L) {
                            Date(presenter.targetDateTime)
                        } else {
                            Date()
                        }
                        calendarFragmentListener?.onStartEventDetail(-1, targetDate, 0)
                    }
                })
            }
        }

        return view
    }

    /**
     * The body has no suspending calls, so it runs to completion on the caller's main thread.
     * targetDateTime is set first so the later loads and callbacks see the month's first day.
     */
    suspend fun onChangeYearMonth() = coroutineScope {
        // 対象日時を表示月の1日に変更
        val currentCalendar = presenter.currentCalendar
        presenter.targetDateTime = presenter.getCurrentMonthFirstDate().time

        // GSそうだんのヘッダーを変更
        calendarGsHeaderTitle.text = getString(R.string.calendar_current_gs_header
                , currentYear(currentCalendar), currentMonth(currentCalendar))

        // イベントリストのレイアウトを変更
        presenter.loadEventList()

        // GSリストを更新
        presenter.loadGsList()
    }

    override fun onResume() {
        super.onResume()
        // The presenter is restarted on every resume, not only the first.
        presenter.start()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CalendarFragmentListener) {
            calendarFragmentListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        calendarFragmentListener = null
        // Cancels any page-change coroutine still pending for this fragment.
        job.cancel()
    }

    interface CalendarFragmentListener {
        fun onStartEventDetail(targetId: Int, targetDate: Date, calendarListId: Int)

        fun onForwardGrowsnapDetail(event: CalendarEventListAdapter.CalendarRowData)

        fun onChangeCalendarYearMonth(changeDateTime: Long)

        fun onStartGalleryActivity(event: CalendarEventListAdapter.CalendarRowData)
    }

    override fun onChangeCalendarEventRecyclerView(eventList: List<CalendarEventListAdapter.CalendarRowData>) {
        (calendarEventRecyclerView.adapter as CalendarEventListAdapter).apply {
            setItemList(eventList)
            // The whole list is replaced, so a full data-set refresh is issued.
            calendarEventRecyclerView.adapter?.notifyDataSetChanged()

        }

        // The empty-state view takes the list's place only when there are no events.
        if (eventList.isEmpty()) {
            emptyCalendarEventView.visibility = View.VISIBLE
        } else {
            emptyCalendarEventView.visibility = View.GONE
        }
    }

    override fun onChangeCalendarGsRecyclerView(gsList: List<GrowsnapData>, targetDate: Date?) {
        context?.run {
            // 枚数に応じて高さを変更
            var halfHeight: Int = Math.ceil((0.5.toFloat() * resources.displayMetrics.widthPixels)
                    * 1.3987421383).toInt()
            var thirdHeight: Int = Math.ceil((0.6666666666666667.toFloat()
                    * resources.displayMetrics.widthPixels)
                    * 1.3987421383).toInt()
            // With a width of 1080, 1–3 items give 1008, 4–5 give 1764 and 6–8 give 2772. Nine or
            // more take the full screen height, and the result is then capped at the screen
            // height.
            val height = when {
                gsList.isEmpty() -> 0
                gsList.size <= 3 -> thirdHeight
                gsList.size <= 5 -> thirdHeight + halfHeight
                gsList.size <= 8 -> thirdHeight * 2 + halfHeight
                else -> resources.displayMetrics.heightPixels
            }

            calendarGsRecyclerView.layoutParams.also {
                it.height = min(height, resources.displayMetrics.heightPixels)
            }.let {
                calendarGsRecyclerView.layoutParams = it
                // A fresh layout manager is set after the height change, so the grid is laid out
                // again from scratch.
                calendarGsRecyclerView.layoutManager = GsMainLayoutManager()
            }
        }

        // 指定日時が存在するならばそのタイトルに変更
        val calendar = Calendar.getInstance()
        // A given date puts year, month and day in the header; otherwise the header shows the
        // month of presenter.targetDateTime.
        if (targetDate != null) {
            calendar.time = targetDate
            calendarGsHeaderTitle.text = getString(R.string.calendar_current_day_gs_header
                    , currentYear(calendar), currentMonth(calendar), calendar[Calendar.DATE])
        } else {
            calendar.timeInMillis = presenter.targetDateTime
            calendarGsHeaderTitle.text = getString(R.string.calendar_current_gs_header
                    , currentYear(calendar), currentMonth(calendar))
        }

        // The header is hidden along with an empty grid.
        if (gsList.isNotEmpty()) {
            calendarGsHeaderTitle.visibility = View.VISIBLE
        } else {
            calendarGsHeaderTitle.visibility = View.GONE
        }
        (calendarGsRecyclerView.adapter as CalendarGsListAdapter).apply {
            setGsList(gsList)
            notifyDataSetChanged()
        }

    }

    /**
     * カレンダーのレイアウト再構築、カレンダーのスクロール位置変更
     */
    override fun onLoadCalendarRecyclerView() {
        // アダプターを再設定することでレイアウト再構築を実現
        val adapter = calendarPager.adapter
        // Assigning the same adapter again makes the pager drop and rebuild its pages.
        calendarPager.adapter = adapter
        // 中央へスクロール
        calendarPager.currentItem = (calendarPager.adapter as CalendarPagerAdapter).getPositionByCalendar(presenter.currentCalendar)
        calendarPager.adapter?.notifyDataSetChanged()
    }

    override fun onChangeEmptyCalendarEventHeader(targetDate: Date) {
        val calendar = Calendar.getInstance()
        calendar.time = targetDate
        // Calendar months are zero-based, hence the +1. DAY_OF_WEEK runs 1 (Sunday) to 7, so week
        // indexes headerWeeks from 0 to 6.
        val month = calendar[Calendar.MONTH] + 1
        val day = calendar[Calendar.DATE]
        val week = calendar[Calendar.DAY_OF_WEEK] - 1
        emptyCalendarEventHeader.text = resources.getString(R.string.calendar_event_list_header
                , month, day, CalendarEventListAdapter.headerWeeks[week])
    }

    /**
     * Copies the time into a new default-zone Calendar, leaving the argument untouched, and reads
     * the year there.
     */
    private fun currentYear(calendar: Calendar) : Int {
        val cal = Calendar.getInstance()
        cal.time = calendar.time
        return cal[Calendar.YEAR]
    }

    /**
     * Same copy as currentYear; the month is returned one-based, for example 1 for January.
     */
    private fun currentMonth(calendar: Calendar) : Int {
        val cal = Calendar.getInstance()
        cal.time = calendar.time
        return cal[Calendar.MONTH] + 1
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * フォーカスが当たった日時を変換
     */
    override fun onPageSelected(position: Int) {
        // Dispatchers.Main posts this body, so it runs after this method returns, after the
        // bold-border reset below.
        launch {
            if (!isOperated) {
                isOperated = true
                return@launch
            }

            // カレンダーのインスタンスを変更
            if (calendarPager.adapter is CalendarPagerAdapter) {
                // The new month comes from the adapter's calendar for the selected page position.
                presenter.currentCalendar = (calendarPager.adapter as CalendarPagerAdapter).getSelectedDisplayCalendar(position)
            }

            // ビューを変更
            onChangeYearMonth()

            // 変更後年月を親に通知
            calendarFragmentListener?.onChangeCalendarYearMonth(presenter.targetDateTime)
        }

        // 選択中の太枠をリセット
        val currentItemCustomCalendarView = (calendarPager.adapter as CalendarPagerAdapter).currentItem
        if (currentItemCustomCalendarView is CalendarPagerAdapter.CustomCalendarView) {
            (calendarPager.adapter as CalendarPagerAdapter).resetBoldBorder(currentItemCustomCalendarView.selectedTag)
        }
    }
}
