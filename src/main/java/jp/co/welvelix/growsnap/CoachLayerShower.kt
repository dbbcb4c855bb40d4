/*
 * Shows the coach layer and makes it consume touches; on release it hides the layer if the mask
 * has no hole, or, if the release lands inside the hole, clicks the next/save button and then
 * hides the layer.
 */
package jp.co.welvelix.growsnap

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import jp.co.welvelix.growsnap.component.PerforatedOverlayView

/**
 * 処理ブロックを表示するとき
 */
class CoachLayerShower(
    private val activity: GrowsnapCreatorActivity
) : () -> Unit {
    override fun invoke() {
        // 処理ブロックを表示する
        activity.findViewById<FrameLayout>(R.id.growsnapCreatorCoachLayer).visibility = View.VISIBLE

        // 処理ブロックがタップされたとき
        activity.findViewById<FrameLayout>(R.id.growsnapCreatorCoachLayer).setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    val rect = activity.findViewById<PerforatedOverlayView>(R.id.growsnapCreatorCoachMask).hallRect

                    // A release outside the hole matches neither branch, so the layer stays
                    // visible.
                    if (rect == null) {
                        // 処理ブロックを非表示にして終了
                        activity.findViewById<FrameLayout>(R.id.growsnapCreatorCoachLayer).visibility = View.GONE
                    } else if (rect.isInnerPoint(event.x, event.y)) {
                        // くり抜き部分をタップした場合→通常どおりのタップ処理を行う
                        activity.findViewById<LinearLayout>(R.id.growsnapCreatorResultBottomNextSaveButton).callOnClick()

                        // 処理ブロックを非表示にする
                        activity.findViewById<FrameLayout>(R.id.growsnapCreatorCoachLayer).visibility = View.GONE
                    }
                }
            }
            // Returning true consumes every event, so views beneath the layer never receive
            // touches.
            true
        }
    }
}
