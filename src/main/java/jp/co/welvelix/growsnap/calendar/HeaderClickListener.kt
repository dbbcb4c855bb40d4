/*
 * Handles a header tap by reloading the event and GS lists through the presenter, then resetting
 * the bold border for the view's selected tag.
 */
package jp.co.welvelix.growsnap.calendar

import android.view.View

/**
 * カレンダーヘッダーのタップ時の処理。
 * イベントリスト・GS リストをリロードし、太字境界線をリセットする。
 */
internal class HeaderClickListener(
    private val binder: CalendarHeaderBinder,
    private val displayYear: Int,
    private val displayMonth: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        binder.adapter.presenter.loadEventList()
        binder.adapter.presenter.loadGsList()
        binder.adapter.resetBoldBorder(binder.calendarView.selectedTag)
    }
}
