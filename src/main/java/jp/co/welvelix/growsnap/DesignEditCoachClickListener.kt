/*
 * Moves the editor's coach marks on to their second step. A click hides the first coach layer and
 * shows the info-edit layer. That layer's touch handler ends the walkthrough on the first finger
 * lift: it hides the layer and stores the finished flag for this account. A lift inside the mask's
 * hole also clicks the input button.
 */
package jp.co.welvelix.growsnap

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import jp.co.welvelix.growsnap.component.PerforatedOverlayView
import jp.co.welvelix.growsnap.edit.ImageButtonView
import jp.co.welvelix.growsnap.utils.SharedPrefUtil

class DesignEditCoachClickListener(val activity: GrowsnapEditorActivity, private val accountListId: Int) : View.OnClickListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onClick(v: View?) {
        // 最初のコーチマークを消す
        activity.findViewById<FrameLayout>(R.id.designEditCoachLayer).visibility = View.GONE
        // レイアウトの表示
        activity.findViewById<FrameLayout>(R.id.infoEditCoachLayer).visibility = View.VISIBLE
        // Returning true consumes every touch on the layer, so views beneath it get no events
        // while it is shown.
        activity.findViewById<FrameLayout>(R.id.infoEditCoachLayer).setOnTouchListener { _, motionEvent ->
            // 穴のある場所タッチでボタン送信
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                // If the mask has no hole circle, no button click is sent, but the layer is still
                // dismissed below.
                activity.findViewById<PerforatedOverlayView>(R.id.infoEditCoachMask).hallCircle?.let {
                    if (it.isInnerPoint(motionEvent.x, motionEvent.y)) {
                        activity.findViewById<ImageButtonView>(R.id.editorGrowsnapInput).callOnClick()
                    }
                }
                // Dismissal and the stored flag happen on any lift, whether it lands inside the
                // hole or outside it.
                activity.findViewById<FrameLayout>(R.id.infoEditCoachLayer).visibility = View.GONE
                val shared = SharedPrefUtil(activity)
                shared.setDesignEditCoachFinish(accountListId, true)
            }
            true
        }
    }
}
