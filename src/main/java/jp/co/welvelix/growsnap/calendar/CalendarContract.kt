package jp.co.welvelix.growsnap.calendar

import java.util.Calendar
import java.util.Date

import jp.co.welvelix.growsnap.BasePresenter
import jp.co.welvelix.growsnap.BaseView
import jp.co.welvelix.growsnap.db.model.GrowsnapData
import jp.co.welvelix.growsnap.db.model.HolidayData

/**
 * カレンダー画面のContract
 */
interface CalendarContract {
    /**
     * カレンダー画面のView
     */
    interface View : BaseView<Presenter> {
        /**
         * カレンダーRecyclerViewのローディング関数
         */
        fun onLoadCalendarRecyclerView()

        /**
         * GSカレンダーのカレンダーRecyclerViewの更新関数
         * @param gsList GSカレンダーのcalendarRowList
         * @param targetDate ローディング時に遷移する日付
         */
        fun onChangeCalendarGsRecyclerView(gsList: List<GrowsnapData>, targetDate: Date? = null)

        /**
         * マイイベントカレンダーのカレンダーRecyclerViewの更新関数
         * @param eventList マイイベントカレンダーのcalendarRowList
         */
        fun onChangeCalendarEventRecyclerView(eventList: List<CalendarEventListAdapter.CalendarRowData>)

        /**
         * マイイベントリスト表示領域のヘッダーのタイトル名を当日のマイイベント日付に設定する関数
         * @param targetDate マイイベント日付
         */
        fun onChangeEmptyCalendarEventHeader(targetDate: Date)
    }

    /**
     * カレンダー画面のPresenter
     */
    interface Presenter : BasePresenter {
        /** 判定対象のカレンダー */
        var currentCalendar: Calendar

        /** 判定対象月の1日 */
        fun getCurrentMonthFirstDate(): Date

        fun setCurrentMonthFirstDate(date: Date)

        /** 判定対象月の末日の23:59:59 */
        fun getCurrentMonthEndDate(): Date

        /** 判定対象年月の前月1日 */
        fun getPrevMonthFirstDate(): Date

        /** 判定対象年月の翌月1日 */
        fun getNextMonthFirstDate(): Date

        /** 表示対象の年月日時間(UTC) */
        var targetDateTime: Long

        /** 祝日カレンダー情報 */
        fun getHolidayList(): List<HolidayData>

        /**
         * 年月単位のGS情報を取得する関数
         * @param startDate 表示開始日
         * @param endDate 表示最終日
         */
        fun getGsList(startDate: Date, endDate: Date): List<GrowsnapData>

        /**
         * 引数の表示開始日ベースで年月単位に絞ったGS一覧情報を返す関数
         * @param targetDate 絞込対象月日
         */
        fun getGsListByDateRange(targetDate: Date): List<GrowsnapData>

        /**
         * 年月単位のマイイベントを取得する関数
         * @param startDate 表示開始日
         * @param endDate 表示最終日
         */
        fun getEventCalendarList(
            startDate: Date,
            endDate: Date
        ): List<CalendarEventListAdapter.CalendarRowData>

        /**
         * 引数の表示開始日ベースで年月単位に絞ったマイイベント一覧情報を返す関数
         * @param targetDate 絞込対象月日
         */
        fun getEventCalendarListByDateRange(targetDate: Date): List<CalendarEventListAdapter.CalendarRowData>

        /**
         * マイイベント情報を1件取得する関数
         * @param eventId 取得対象のマイイベントID
         */
        fun getEventData(eventId: Int): CalendarEventListAdapter.CalendarRowData?

        /**
         * 引数の表示開始日ベースのマイイベント件数を返す関数
         * @param startDate 絞込対象開始日
         * @param endDate 絞込対象終了日
         */
        fun getEventCalendarListCount(startDate: Date, endDate: Date): Int

        /**
         * カレンダーの各日付の表示対象情報を取得し、雛形のカレンダーRecyclerViewを表示する関数
         */
        fun loadCalendar()

        /**
         * GSカレンダーのカレンダーRecyclerViewを再読み込みする関数
         */
        fun loadGsList()

        /**
         * マイイベントカレンダーのカレンダーRecyclerViewを再読み込みし、詳細画面を開く関数
         * @param startDate カレンダーの中央画面開始日
         * @param endDate カレンダーのフル画面最終日
         */
        fun loadEventList(startDate: Date? = null, endDate: Date? = null)

        /**
         * マイイベントカレンダーのカレンダーRecyclerViewを再読み込みし、詳細画面を更新する関数
         * @param targetDate 表示対象日付
         */
        fun loadTargetEventList(targetDate: Date)
    }
}
