/*
 * Fades the toolbar view and its line view in or out as the page scrolls past the toolbar's
 * height. Each scroll event picks a direction and builds a 350 ms alpha animation. The animation
 * starts only when the current alpha is at the opposite end.
 */
package jp.co.welvelix.growsnap

import android.animation.ValueAnimator
import android.view.View

import androidx.core.widget.NestedScrollView

class ToolBarScrollListener(
    private val fragment: GrowsnapDetailFragment
) : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(
        view: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        val toolBar = fragment.view!!.findViewById<View>(R.id.growsnapDetailToolBar)
        var startAlpha = 0F
        var endAlpha = 0F
        when {
            // Below the toolbar's height the views fade from 1 to 0, and at or beyond it they fade
            // from 0 to 1. For example, with a height of 120 and scrollY 40, the views fade out.
            scrollY < toolBar.height -> {
                startAlpha = 1F
                endAlpha = 0F
            }
            else -> {
                startAlpha = 0F
                endAlpha = 1F
            }
        }
        val animator = ValueAnimator.ofFloat(startAlpha, endAlpha).apply {
            duration = 350L
            addUpdateListener {
                // The fragment's view can be gone by the time a frame runs, so updates stop
                // quietly then.
                val root = fragment.view ?: return@addUpdateListener
                if (root.findViewById<View>(R.id.growsnapDetailToolBarView) != null) {
                    (root.findViewById<View>(R.id.growsnapDetailToolBarView) as View).alpha = it.animatedValue as Float
                    (root.findViewById<View>(R.id.growsnapDetailToolBarLineView) as View).alpha = it.animatedValue as Float
                }
            }
        }
        when {
            scrollY < toolBar.height -> {
                // A partially faded alpha matches neither end, so a running fade is never
                // restarted.
                if ((fragment.view!!.findViewById<View>(R.id.growsnapDetailToolBarView) as View).alpha == 1F) {
                    animator.start()
                }
            }
            else -> {
                if ((fragment.view!!.findViewById<View>(R.id.growsnapDetailToolBarView) as View).alpha == 0F) {
                    animator.start()
                }
            }
        }
    }
}
