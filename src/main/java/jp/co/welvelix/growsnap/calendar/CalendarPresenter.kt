/*
 * Builds the calendar screen's data by merging four sources (the user's own calendar events,
 * shared calendar events, the user's own growsnap entries and shared growsnap entries) from the
 * DAOs exposed by the app component, and hands the results to the view. A month anchor in
 * currentCalendar, fixed to day 1 at midnight, drives every month-range query and the
 * previous/next/first/last-day helpers. Event rows carry a type code (0 for calendar, 1 for own
 * growsnap, 2 for shared growsnap) that is also used as a sort key. Construction must finish
 * initDate before the view receives the presenter, and start() chooses between the single-day view
 * opened from a push and a full month load.
 */
package jp.co.welvelix.growsnap.calendar

import java.util.Calendar
import java.util.Date

import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.db.model.GrowsnapData
import jp.co.welvelix.growsnap.db.model.GrowsnapListData
import jp.co.welvelix.growsnap.db.model.HolidayData
import jp.co.welvelix.growsnap.db.model.SharedGrowsnapData
import jp.co.welvelix.growsnap.db.model.TagData
import jp.co.welvelix.growsnap.di.AppComponent

/**
 * targetDateTime of -1L means "no target", which initDate replaces with the current moment;
 * isFromPush makes only the first start() show the single day of targetDateTime instead of the
 * whole month.
 */
class CalendarPresenter(
    private val view: CalendarContract.View,
    override var targetDateTime: Long,
    private var isFromPush: Boolean,
    private val appComponent: AppComponent
) : CalendarContract.Presenter {

    /**
     * Month anchor read by every month helper; the helpers copy its time into a fresh Calendar, so
     * they never move it.
     */
    override lateinit var currentCalendar: Calendar
    /**
     * Written by initDate, setCurrentMonthFirstDate and getCurrentMonthFirstDate; the last of
     * these overwrites whatever was set before.
     */
    private lateinit var currentMonthFirstDate: Date

    /**
     * initDate runs first because currentCalendar is lateinit: if the view read it during
     * setPresenter before it was assigned, Kotlin would throw
     * UninitializedPropertyAccessException.
     */
    init {
        initDate()
        this.view.setPresenter(this)
    }

    private fun initDate() {
        currentCalendar = Calendar.getInstance()
        // Any value other than -1L is taken as epoch milliseconds and moves the anchor to that
        // moment.
        when (targetDateTime != -1L) {
            true -> currentCalendar.time = Date(targetDateTime)
            // targetDateTime keeps the full current time of day; only the calendar is truncated
            // below.
            false -> targetDateTime = currentCalendar.timeInMillis
        }
        // Truncating to day 1 at 00:00:00.000 turns, for example, the 17th at 14:35 into the 1st
        // of the same month at midnight, so month queries start on a clean boundary.
        currentCalendar.set(Calendar.DAY_OF_MONTH, 1)
        currentCalendar.set(Calendar.HOUR_OF_DAY, 0)
        currentCalendar.set(Calendar.MINUTE, 0)
        currentCalendar.set(Calendar.SECOND, 0)
        currentCalendar.set(Calendar.MILLISECOND, 0)
        currentMonthFirstDate = currentCalendar.time
    }

    override fun start() {
        // Each start re-anchors to the month of targetDateTime, discarding any month the view put
        // into currentCalendar.
        initDate()
        when (isFromPush) {
            true -> {
                view.onLoadCalendarRecyclerView()
                loadTargetEventList(Date(targetDateTime))
                // The flag is cleared after the single-day load, so later start() calls fall
                // through to loadCalendar.
                isFromPush = false
            }
            else -> loadCalendar()
        }
    }

    /**
     * イベント1件の情報取得
     */
    override fun getEventData(eventId: Int): CalendarEventListAdapter.CalendarRowData? {
        // Returns null both when no row matches eventId and when the row has no startDate; the row
        // built here has type 0 and null tags, since tag lookup is skipped.
        val calendarData = appComponent.calendarDao().select(eventId)
        return if (calendarData?.startDate != null) {
            CalendarEventListAdapter.CalendarRowData(
                calendarData.accountCalendarId,
                calendarData.calendarListId,
                0,
                calendarData.startDate,
                calendarData.finishDate,
                calendarData.name,
                calendarData.designCategoriesId,
                null,
                calendarData.niPersonLang,
                calendarData.accountGrowsnapId,
                calendarData.recommendFlg
            )
        } else {
            null
        }
    }

    /**
     * イベント取得（指定日）
     */
    override fun getEventCalendarListByDateRange(targetDate: Date): List<CalendarEventListAdapter.CalendarRowData> {
        // Every query is scoped to the account list of the user held by the application singleton.
        val accountListId = GrowsnapApplication.instance.user.accountListId

        // A null DAO result is treated as an empty list, so a missing source simply adds no rows.
        val calendarLists =
            appComponent.calendarDao().selectAllByDateRange(accountListId, targetDate)
                ?: ArrayList()
        val commonCalendarList =
            appComponent.commonCalendarDao().selectAllByDateRange(accountListId, targetDate)
                ?: ArrayList()
        val growsnapLists =
            appComponent.growsnapListDao().selectAllByEventDateRange(accountListId, targetDate)
                ?: ArrayList()
        val sharedGrowsnapLists =
            appComponent.sharedGrowsnapDao().selectAllByEventDateRange(accountListId, targetDate)
                ?: ArrayList()

        // Shared calendar rows, added after the own calendar rows, get accountCalendarId -1,
        // design category 0, null tags, a growsnap id of 0 and recommendFlg 1.
        val calendarDataList = ArrayList<CalendarEventListAdapter.CalendarRowData>()

        /* 自作カレンダーイベントリストを合並させる */
        calendarLists.filter { data -> data.startDate != null }.forEach { data ->
            val tags = ArrayList<TagData>()
            // accountTagId is a comma-separated id string; parts that are not integers and ids
            // with no tag row are skipped, so "3,x,1" yields at most tags 3 and 1.
            data.accountTagId.split(",").forEach { strId ->
                strId.toIntOrNull()?.let { intId ->
                    appComponent.tagDao().select(intId)?.let { tag -> tags.add(tag) }
                }
            }
            // Tags are ordered by accountTagId, so the "3,x,1" example becomes [1, 3]; a single
            // tag needs no sort.
            if (tags.size > 1) tags.sortBy { tag -> tag?.accountTagId }
            calendarDataList.add(
                CalendarEventListAdapter.CalendarRowData(
                    data.accountCalendarId,
                    data.calendarListId,
                    0,
                    data.startDate,
                    data.finishDate,
                    data.name,
                    data.designCategoriesId,
                    tags,
                    data.niPersonLang,
                    data.accountGrowsnapId,
                    data.recommendFlg
                )
            )
        }

        /* 共有カレンダーイベントリストを合並させる */
        commonCalendarList.filter { data -> data.startDate != null }.forEach { data ->
            calendarDataList.add(
                CalendarEventListAdapter.CalendarRowData(
                    -1,
                    data.calendarListId,
                    0,
                    data.startDate,
                    data.finishDate,
                    data.name,
                    0,
                    null,
                    null,
                    0,
                    1
                )
            )
        }

        /* 自作グロースナップイベントリストを合並させる */
        growsnapLists.filter { data -> data.eventDate != null }.forEach { data ->
            val tags = ArrayList<TagData>()
            (appComponent.growsnapListTagDataDao().selectByGrowsnapId(data.accountGrowsnapId) ?: emptyList())
                .forEach { grTag -> appComponent.tagDao().select(grTag.accountTagId)?.let { tag -> tags.add(tag) } }
            // Own growsnap entries become type 1 rows whose tags come from the growsnap-tag link
            // table; a null title becomes an empty string, and the trailing constructor argument
            // is left at its default.
            calendarDataList.add(
                CalendarEventListAdapter.CalendarRowData(
                    0,
                    0,
                    1,
                    data.eventDate,
                    data.endDate,
                    data.title ?: "",
                    0,
                    tags,
                    null,
                    data.accountGrowsnapId
                )
            )
        }

        /* 共有グロースナップイベントリストを合並させる */
        sharedGrowsnapLists.filter { data -> data.eventDate != null }.forEach { data ->
            val tags = ArrayList<TagData>()
            // Shared growsnap entries become type 2 rows with an always-empty tag list.
            calendarDataList.add(
                CalendarEventListAdapter.CalendarRowData(
                    0,
                    0,
                    2,
                    data.eventDate,
                    data.endDate,
                    data.title ?: "",
                    0,
                    tags,
                    null,
                    data.accountGrowsnapId
                )
            )
        }

        // Sorted by start date, then type (calendar 0 before growsnap 1 before shared 2), then the
        // later finish date first; sortedWith is stable, so two type-0 rows that tie on both dates
        // keep own-before-shared order.
        return calendarDataList.sortedWith(
            compareBy<CalendarEventListAdapter.CalendarRowData> { it.startDate }
                .thenBy { it.type }
                .thenByDescending { it.finishDate }
        )
    }

    /**
     * イベント取得（指定年月）
     */
    override fun getEventCalendarList(startDate: Date, endDate: Date): List<CalendarEventListAdapter.CalendarRowData> {
        // Same merge, null filtering, tag handling and type codes as the single-day method; only
        // the DAO queries take a start/end window.
        val accountListId = GrowsnapApplication.instance.user.accountListId

        val calendarLists =
            appComponent.calendarDao().selectAllByMonthRange(accountListId, startDate, endDate)
                ?: ArrayList()
        val commonCalendarList =
            appComponent.commonCalendarDao().selectAllByMonthRange(accountListId, startDate, endDate)
                ?: ArrayList()
        val growsnapLists =
            appComponent.growsnapListDao().selectAllByMonthRange(accountListId, startDate, endDate)
                ?: ArrayList()
        val sharedGrowsnapLists =
            appComponent.sharedGrowsnapDao().selectAllByMonthRange(accountListId, startDate, endDate)
                ?: ArrayList()

        val calendarDataList = ArrayList<CalendarEventListAdapter.CalendarRowData>()

        /* 自作カレンダーイベントリストを合並させる */
        calendarLists.filter { data -> data.startDate != null }.forEach { data ->
            val tags = ArrayList<TagData>()
            data.accountTagId.split(",").forEach { strId ->
                strId.toIntOrNull()?.let { intId ->
                    appComponent.tagDao().select(intId)?.let { tag -> tags.add(tag) }
                }
            }
            // Same tag ordering as for the single-day list.
            if (tags.size > 1) tags.sortBy { tag -> tag?.accountTagId }
            calendarDataList.add(
                CalendarEventListAdapter.CalendarRowData(
                    data.accountCalendarId,
                    data.calendarListId,
                    0,
                    data.startDate,
                    data.finishDate,
                    data.name,
                    data.designCategoriesId,
                    tags,
                    data.niPersonLang,
                    data.accountGrowsnapId,
                    data.recommendFlg
                )
            )
        }

        /* 共有カレンダーイベントリストを合並させる */
        commonCalendarList.filter { data -> data.startDate != null }.forEach { data ->
            calendarDataList.add(
                CalendarEventListAdapter.CalendarRowData(
                    -1,
                    data.calendarListId,
                    0,
                    data.startDate,
                    data.finishDate,
                    data.name,
                    0,
                    null,
                    null,
                    0,
                    1
                )
            )
        }

        /* 自作グロースナップイベントリストを合並させる */
        growsnapLists.filter { data -> data.eventDate != null }.forEach { data ->
            val tags = ArrayList<TagData>()
            (appComponent.growsnapListTagDataDao().selectByGrowsnapId(data.accountGrowsnapId) ?: emptyList())
                .forEach { grTag -> appComponent.tagDao().select(grTag.accountTagId)?.let { tag -> tags.add(tag) } }
            calendarDataList.add(
                CalendarEventListAdapter.CalendarRowData(
                    0,
                    0,
                    1,
                    data.eventDate,
                    data.endDate,
                    data.title ?: "",
                    0,
                    tags,
                    null,
                    data.accountGrowsnapId
                )
            )
        }

        /* 共有グロースナップイベントリストを合並させる */
        sharedGrowsnapLists.filter { data -> data.eventDate != null }.forEach { data ->
            val tags = ArrayList<TagData>()
            calendarDataList.add(
                CalendarEventListAdapter.CalendarRowData(
                    0,
                    0,
                    2,
                    data.eventDate,
                    data.endDate,
                    data.title ?: "",
                    0,
                    tags,
                    null,
                    data.accountGrowsnapId
                )
            )
        }

        // Same three-key ordering as the single-day list, so both views order rows the same way.
        return calendarDataList.sortedWith(
            compareBy<CalendarEventListAdapter.CalendarRowData> { it.startDate }
                .thenBy { it.type }
                .thenByDescending { it.finishDate }
        )
    }

    /**
     * イベント取得件数
     */
    override fun getEventCalendarListCount(startDate: Date, endDate: Date): Int {
        // The count is the sum of four database counts and does not go through the list building
        // or its null-date filtering.
        val accountListId = GrowsnapApplication.instance.user.accountListId
        val calendarCount =
            appComponent.calendarDao().countAllByMonthRange(accountListId, startDate, endDate)
        val commonCalendarCount =
            appComponent.commonCalendarDao().countAllByMonthRange(accountListId, startDate, endDate)
        val growsnapCount =
            appComponent.growsnapListDao().countAllByMonthRange(accountListId, startDate, endDate)
        val sharedGrowsnapCount =
            appComponent.sharedGrowsnapDao().countAllByMonthRange(accountListId, startDate, endDate)

        return calendarCount + commonCalendarCount + growsnapCount + sharedGrowsnapCount
    }

    /**
     * イベント一覧ロード
     */
    override fun loadEventList(startDate: Date?, endDate: Date?) {
        // If either bound is missing, both are replaced by the displayed month's first and last
        // days.
        val eventList = if (startDate != null && endDate != null) {
            getEventCalendarList(startDate, endDate)
        } else {
            getEventCalendarList(
                getCurrentMonthFirstDate(),
                getCurrentMonthEndDate()
            )
        }
        view.onChangeCalendarEventRecyclerView(eventList)

        when (eventList.isEmpty()) {
            // The empty-list header shows targetDateTime, not the queried range.
            true -> view.onChangeEmptyCalendarEventHeader(Date(targetDateTime))
            else -> Unit
        }
    }

    /**
     * イベント一覧ロード（指定日）
     */
    override fun loadTargetEventList(targetDate: Date) {
        // Events and growsnap entries for one day are pushed separately, the growsnap list
        // together with the day it belongs to.
        val eventList = getEventCalendarListByDateRange(targetDate)
        val gsList = getGsListByDateRange(targetDate)
        view.onChangeCalendarEventRecyclerView(eventList)
        view.onChangeCalendarGsRecyclerView(gsList, targetDate)
        when (eventList.isEmpty()) {
            true -> view.onChangeEmptyCalendarEventHeader(targetDate)
            else -> Unit
        }
    }

    /**
     * グロスナリスト取得（指定日）
     */
    override fun getGsListByDateRange(targetDate: Date): List<GrowsnapData> {
        // Own and shared growsnap rows share the GrowsnapData supertype, so both can go into one
        // list.
        val accountListId = GrowsnapApplication.instance.user.accountListId

        val growsnapLists =
            appComponent.growsnapListDao().selectAllByEventDateRange(accountListId, targetDate)
                ?: ArrayList<GrowsnapListData>()
        val sharedGrowsnapLists =
            appComponent.sharedGrowsnapDao().selectAllByEventDateRange(accountListId, targetDate)
                ?: ArrayList<SharedGrowsnapData>()

        val growsnapDataList = ArrayList<GrowsnapData>()

        /* 自作GSリストを合並させる */
        growsnapDataList += growsnapLists

        /* 共有GSリストを合並させる */
        growsnapDataList += sharedGrowsnapLists

        // Returned unsorted: own entries first, then shared ones, each in the order its DAO
        // returned.
        return growsnapDataList
    }

    /**
     * グロースナップリスト取得（指定年月）
     */
    override fun getGsList(startDate: Date, endDate: Date): List<GrowsnapData> {
        val accountListId = GrowsnapApplication.instance.user.accountListId

        val growsnapLists =
            appComponent.growsnapListDao().selectAllByMonthRange(accountListId, startDate, endDate)
                ?: ArrayList<GrowsnapListData>()
        val sharedGrowsnapLists =
            appComponent.sharedGrowsnapDao().selectAllByMonthRange(accountListId, startDate, endDate)
                ?: ArrayList<SharedGrowsnapData>()

        val growsnapDataList = ArrayList<GrowsnapData>()

        /* 自作GSリストを合並させる */
        growsnapDataList += growsnapLists

        /* 共有GSリストを合並させる */
        growsnapDataList += sharedGrowsnapLists

        // Sorted by event date, then own before shared (false sorts before true), then the later
        // end date first.
        return growsnapDataList.sortedWith(
            compareBy<GrowsnapData> { it.eventDate }
                .thenBy { it is SharedGrowsnapData }
                .thenByDescending { it.endDate }
        )
    }

    /**
     * グロースナップリストロード
     */
    override fun loadGsList() {
        // Always covers the whole displayed month, whatever range the event list used.
        val gsList = getGsList(getCurrentMonthFirstDate(), getCurrentMonthEndDate())
        view.onChangeCalendarGsRecyclerView(gsList)
    }

    /**
     * カレンダー表示月セット
     */
    override fun setCurrentMonthFirstDate(date: Date) {
        // Overwritten on the next getCurrentMonthFirstDate call, which recomputes the value from
        // currentCalendar.
        this.currentMonthFirstDate = date
    }

    /**
     * 表示カレンダーの月の最初の日を取得
     */
    override fun getCurrentMonthFirstDate(): Date {
        val cal = Calendar.getInstance().apply {
            time = currentCalendar.time
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // Has the side effect of syncing currentMonthFirstDate to the anchor month each time it is
        // read.
        currentMonthFirstDate = cal.time
        return cal.time
    }

    /**
     * 表示カレンダーの月の最後の日を取得
     */
    override fun getCurrentMonthEndDate(): Date {
        val cal = Calendar.getInstance().apply {
            // Only the day is moved to the month's last day; the time of day is kept from the
            // anchor, so a midnight anchor in February of a leap year gives day 29 at 00:00.
            time = currentCalendar.time
            set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH))
        }
        return cal.time
    }

    /**
     * 1ヶ月前の最初の日を取得
     */
    override fun getPrevMonthFirstDate(): Date {
        val cal = Calendar.getInstance().apply {
            time = currentCalendar.time
            // The month is shifted before the day is set to 1; if the anchor's day were 31,
            // Calendar would clamp it to the target month's last day, and setting day 1 afterwards
            // still leaves the right month.
            add(Calendar.MONTH, -1)
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return cal.time
    }

    /**
     * 1ヶ月後の最初の日を取得
     */
    override fun getNextMonthFirstDate(): Date {
        val cal = Calendar.getInstance().apply {
            time = currentCalendar.time
            // Same order as for the previous month, shifted forward by one.
            add(Calendar.MONTH, 1)
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return cal.time
    }

    /**
     * カレンダーロード
     */
    override fun loadCalendar() {
        // The view first prepares its calendar list, then receives the month's events and finally
        // its growsnap entries.
        view.onLoadCalendarRecyclerView()
        loadEventList()
        loadGsList()
    }

    /**
     * 祝日リスト取得
     */
    override fun getHolidayList(): List<HolidayData> {
        val holidays = appComponent.holidayDao().selectAll() ?: emptyList()
        // Holidays come back newest day first; an empty result is returned unchanged.
        return if (holidays.isNotEmpty()) holidays.sortedByDescending { it.day } else holidays
    }
}
