/*
 * Runs the calendar screen. It restores the displayed date from saved state or the launching
 * intent, adds a CalendarFragment and builds a CalendarPresenter tied to that fragment. The
 * activity updates targetDateTime whenever the month changes, an event is opened or the event
 * dialog returns a date. It hands that date to the presenter when state is saved and when the
 * dialog completes. Event taps go to the theme screen, the gallery, or the detail screen through
 * MainActivity.
 */
package jp.co.welvelix.growsnap.calendar

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.preference.PreferenceManager

import com.appsflyer.AppsFlyerLib

import java.util.Date

import jp.co.welvelix.growsnap.BaseActivity
import jp.co.welvelix.growsnap.GalleryActivity
import jp.co.welvelix.growsnap.MainActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.ThemeActivity
import jp.co.welvelix.growsnap.api.model.GrowsnapCreatePrepareData
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.utils.appComponent
import jp.co.welvelix.growsnap.utils.replaceFragmentInActivity
import jp.co.welvelix.growsnap.utils.SharedPrefUtil

import org.parceler.Parcels

/**
 * カレンダー画面Activity
 */
class CalendarActivity : BaseActivity(), CalendarFragment.CalendarFragmentListener {
    /** 表示対象の年月日時間(UTC) */
    private var targetDateTime: Long = -1

    /** カレンダー画面Presenter */
    private lateinit var presenter: CalendarPresenter

    /** ダイアログ表示中フラグ(ダブルタップ防止用) */
    private var isShowDialog = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)

        // 対象年月日のセット
        targetDateTime = savedInstanceState?.getLong("target_date") ?: -1
        // Saved state takes priority over the intent. The intent extra is read only when the
        // bundle held no value, in which case the fallback is -1.
        if (targetDateTime == -1L) {
            targetDateTime = intent.extras?.getLong("target_date", -1) ?: -1
            // The extra is removed once read. From then on the date comes back through the saved
            // bundle that onSaveInstanceState writes.
            intent.removeExtra("target_date")
        }

        // AppBar
        val calendarToolBar = findViewById<View>(R.id.calendarToolBar)
        // タイトルのセット
        calendarToolBar.findViewById<TextView>(R.id.toolbarTitleText).text = getString(R.string.calendar_title)

        // 戻るボタンのセット
        calendarToolBar.findViewById<ImageButton>(R.id.toolbarBackImage).setImageResource(R.drawable.ic_android_close)
        calendarToolBar.findViewById<ImageButton>(R.id.toolbarBackImage).setOnClickListener { onBackPressed() }

        // カレンダーイベント登録ボタンのセット
        calendarToolBar.findViewById<ImageButton>(R.id.toolbarRightEndImage).setImageResource(R.drawable.ic_cal_event_add)
        calendarToolBar.findViewById<ImageButton>(R.id.toolbarRightEndImage).setOnClickListener {
            AppsFlyerLib.getInstance().trackEvent(this, "tap_event_regist", null)
            // This opens the dialog for the date currently on screen. It keeps the defaults
            // targetId -1 and calendarListId 0.
            onShowDialog(dateTime = targetDateTime)
        }

        // カレンダーFragmentのセット
        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame) as CalendarFragment?
            ?: CalendarFragment.newInstance().also {
                // This runs only when contentFrame holds no CalendarFragment. After recreation the
                // existing fragment is reused, so the presenter always binds to the fragment on
                // screen.
                replaceFragmentInActivity(it, R.id.contentFrame)
            }

        // CalendarPresenterの生成
        val enableAutoLoading =
            SharedPrefUtil(this).getStartCalendarFromPush(GrowsnapApplication.instance.user.accountListId)
        // The auto-loading flag is read from shared preferences, keyed by the current user's
        // accountListId.
        presenter = CalendarPresenter(fragment, targetDateTime, enableAutoLoading, appComponent())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong("target_date", targetDateTime)
        // The presenter's date is brought in line with the activity's date each time state is
        // saved.
        presenter.targetDateTime = targetDateTime
        super.onSaveInstanceState(outState)
    }

    /**
     * 戻るボタン処理
     */
    override fun onBackPressed() {
        // After the default back handling, the date is reset to the current time. Any later save
        // then stores today rather than the last viewed date.
        super.onBackPressed()

        // 表示対象の年月日をリセット
        targetDateTime = Date().time
    }

    /**
     * カレンダーの年月変更時に表示対象の年月日時間を更新
     * @param changeDateTime 切り替え後の年月日時間
     */
    override fun onChangeCalendarYearMonth(changeDateTime: Long) {
        targetDateTime = changeDateTime
    }

    /**
     * カレンダーイベントに即連携する場合、ギャラリー/テーマ選択画面へ
     * @param event カレンダーイベントデータ
     */
    override fun onStartGalleryActivity(event: CalendarEventListAdapter.CalendarRowData) {
        // When the event has no start date, the current time is used. The intent extras below
        // apply the same fallback.
        targetDateTime = event.startDate?.time ?: Date().time

        // バンドルにカレンダーイベント情報を格納
        val growsnapCreatePrepareData = GrowsnapCreatePrepareData()
        growsnapCreatePrepareData.commonCalendarId = event.calendarListId
        growsnapCreatePrepareData.calendarId = event.accountCalendarId
        growsnapCreatePrepareData.themeTitle = event.name
        val bundle = Bundle()
        bundle.putParcelable("growsnapCreatePrepareData", Parcels.wrap(growsnapCreatePrepareData))

        // タグを設定
        val tagIdList = event.accountTagId?.map { it.accountTagId }?.joinToString(",") ?: ""
        // Tag ids are joined with commas, so tags 3 and 7 give "3,7". An event with no tags stores
        // an empty string. The value is kept under selectedTagIdList in the default preferences.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("selectedTagIdList", tagIdList).apply()

        // 画面遷移
        if (event.calendarListId > 0 || event.recommendFlg == 1) {
            // Events linked to a common calendar (calendarListId > 0) or marked as recommended
            // (recommendFlg == 1) go to ThemeActivity.
            forwardActivity(
                ThemeActivity::class.java, true, hashMapOf(
                    "back_calendar_flg" to true,
                    "target_date" to (event.startDate ?: Date()).time,
                    "end_date" to (event.finishDate ?: Date()).time
                ), null, bundle
            )
        } else {
            // All other events open the gallery with multiple selection. The gallery is told that
            // ThemeSelectActivity is the next page.
            forwardActivity(
                GalleryActivity::class.java, true, hashMapOf(
                    "multiple" to true,
                    "target_date" to (event.startDate ?: Date()).time,
                    "end_date" to (event.finishDate ?: Date()).time,
                    "nextPageName" to "ThemeSelectActivity"
                ), null, bundle
            )
        }
    }

    /**
     * GS詳細遷移
     * @param event カレンダーイベントデータ
     */
    override fun onForwardGrowsnapDetail(event: CalendarEventListAdapter.CalendarRowData) {
        // The event's date is recorded before leaving, so a later save keeps that day.
        targetDateTime = event.startDate?.time ?: Date().time
        // カレンダーよりMainActivity経由でGS詳細へ遷移
        forwardActivity(
            MainActivity::class.java, true,
            hashMapOf(
                "mainPageKey" to "GrowsnapDetailFragment",
                "refresh" to true,
                "growsnapListId" to event.accountGrowsnapId,
                "target_date" to (event.startDate ?: Date()).time
            )
        )

    }

    /**
     * カレンダーイベント登録を開く
     * @param targetDate ダイアログ表示時の対象年月日
     */
    override fun onStartEventDetail(targetId: Int, targetDate: Date, calendarListId: Int) {
        // The tapped date becomes the displayed date before the dialog opens.
        targetDateTime = targetDate.time
        onShowDialog(targetId, targetDate.time, calendarListId)
    }

    /**
     * カレンダーイベント登録ダイアログを表示する関数
     * @param dateTime ダイアログ表示時の対象年月日時間
     */
    private fun onShowDialog(targetId: Int = -1, dateTime: Long = -1, calendarListId: Int = 0) {
        // The flag blocks a second dialog from a double tap until the first one completes or is
        // cancelled.
        if (isShowDialog) return
        isShowDialog = true

        CalendarEventDialog
            .newInstance(targetId, dateTime, calendarListId)
            .also {
                it.show(
                    supportFragmentManager, CalendarEventDialog::class.java.simpleName,
                    completeCallback = { it2 ->
                        // ダイアログ表示中のときのみ再表示する
                        if (isShowDialog) {
                            // The flag is checked and cleared first, so a repeated completion
                            // callback does not reload the calendar twice.
                            isShowDialog = false

                            // イベントカレンダーを再表示
                            targetDateTime = it2
                            // The presenter gets the date returned by the dialog before
                            // loadCalendar is called.
                            presenter.targetDateTime = targetDateTime
                            presenter.loadCalendar()
                            // Here "it" is the dialog itself, which is dismissed only after the
                            // reload has been started.
                            it.dismiss()
                        }
                    },
                    cancelCallback = { isShowDialog = false }
                )
            }
    }
}
