/*
 * Click listener that records a tap event with AppsFlyer and then asks the fragment's listener to
 * open the calendar order; with no listener set, only the event is recorded.
 */
package jp.co.welvelix.growsnap

import android.content.Context
import android.view.View

import com.appsflyer.AppsFlyerLib

/**
 * 前回注文のカレンダーがない時のタップ: カレンダー注文を開く
 */
internal class SetPrevCalendarClickListener(
    private val fragment: GrowsnapFragment,
    private val context: Context
) : View.OnClickListener {
    override fun onClick(v: View?) {
        AppsFlyerLib.getInstance().trackEvent(context, "tap_home_order_calender", null)
        // 0 opens the calendar order without a chosen growsnap, as the recommendation arrow does.
        fragment.growsnapFragmentListener?.onOrderCalendar(0)
    }
}
