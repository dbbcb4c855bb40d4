/*
 * Handles touches on the print-order coach layer that ShowOrderInformationModalAction displays.
 * Only ACTION_UP is acted on: a lift inside the mask's rectangular hole calls onOrderCalendar(0),
 * hides the layer and stores the order coach as finished for the action's accountListId.
 */
package jp.co.welvelix.growsnap

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import jp.co.welvelix.growsnap.component.PerforatedOverlayView
import jp.co.welvelix.growsnap.utils.SharedPrefUtil

/***
 * プリント注文方法モーダルの下レイヤタッチ処理
 */
class OrderInformationModalTouchListener(private val action: ShowOrderInformationModalAction) :
    View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        event.let { ev ->
            if (ev.action == MotionEvent.ACTION_UP) {
                action.activity.findViewById<PerforatedOverlayView>(R.id.calendarOrderCoachMask).hallRect?.let {
                    if (it.isInnerPoint(ev.x, ev.y)) {
                        action.activity.onOrderCalendar(0)
                        action.activity.findViewById<FrameLayout>(R.id.calendarOrderCoachLayer).visibility = View.GONE
                        SharedPrefUtil(action.activity).setOrderCoachFinish(
                            action.accountListId,
                            true
                        )
                    }
                } ?: run {
                    // With no hole rectangle, any lift hides the layer and marks the coach
                    // finished; a lift outside an existing rectangle does neither, so the coach
                    // stays up.
                    action.activity.findViewById<FrameLayout>(R.id.calendarOrderCoachLayer).visibility = View.GONE
                    SharedPrefUtil(action.activity).setOrderCoachFinish(action.accountListId, true)
                }
            }
        }
        // Every event is consumed, so views beneath the layer never see touches while it shows.
        return true
    }

}
