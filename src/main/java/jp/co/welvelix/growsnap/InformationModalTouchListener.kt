/*
 * Handles touches on the main-page coach layer that ShowInformationModalAction displays. Only a
 * finger lift is acted on: a lift inside the mask's circular hole opens the gallery, hides the
 * layer and sets isCheckPermission.
 */
package jp.co.welvelix.growsnap

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import jp.co.welvelix.growsnap.component.PerforatedOverlayView

/***
 * メインページアイコンモーダルの下レイヤタッチ処理
 */
class InformationModalTouchListener(private val action: ShowInformationModalAction): View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        event.let { ev ->
            if (ev.action == MotionEvent.ACTION_UP) {
                action.activity.findViewById<PerforatedOverlayView>(R.id.mainPageCoachMask).hallCircle?.let {
                    if (it.isInnerPoint(ev.x, ev.y)) {
                        action.activity.forwardGalleryActivity()
                        action.activity.findViewById<FrameLayout>(R.id.mainPageCoachLayer).visibility = View.GONE
                        action.activity.isCheckPermission = true
                    }
                } ?: run {
                    // With no hole circle, any lift just hides the layer; a lift outside an
                    // existing circle leaves the layer showing.
                    action.activity.findViewById<FrameLayout>(R.id.mainPageCoachLayer).visibility = View.GONE
                }
            }
        }
        // Returning true consumes every event, so views under the layer get no touches while it is
        // visible.
        return true
    }

}
