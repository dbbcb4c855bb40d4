/*
 * Places this balloon horizontally so its center sits over a target view's on-screen center, and
 * slides a pointer child so it points at that target. The target comes from a BalloonTipsView
 * attribute id, looked up first inside the balloon layout and later in the root view, or is set by
 * setBalloon. A width change runs onLayoutBalloon, which sets this view's x, and each layout pass
 * then aligns the pointer against that x.
 */
package jp.co.welvelix.growsnap.component

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import jp.co.welvelix.growsnap.R

class BalloonTipsView : FrameLayout {

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.balloon, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val ta = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.BalloonTipsView,
                0, 0)
        // Reads the first attribute of the BalloonTipsView styleable; if it is unset this yields
        // 0, which is still stored and looked up.
        balloonTargetViewId = ta?.getResourceId(0, 0) // ごめんここ0決め打ちなの
        inflate(context, R.layout.balloon, this)
        balloonTargetViewId?.let {
            // Finds the target only if it is inside the balloon's own inflated content; otherwise
            // it stays null until onSizeChanged searches the root view.
            balloonTargetView = findViewById(it)
        }
    }

    private var balloonTargetViewId: Int? = null
    private var balloonTargetView: View? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        background = null
    }

    /**
     * This is the last width handled by onSizeChanged. It starts at 0, so setBalloon before the
     * first measure passes 0 and onLayoutBalloon does nothing.
     */
    private var currentWidth: Int = 0

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // サイズ変化があったときのみ
        if (currentWidth != w) {
            currentWidth = w
            if (balloonTargetView == null) {
                balloonTargetViewId?.let { balloonTargetView = rootView.findViewById<View>(it) }
            }
            onLayoutBalloon(w)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        onLayoutBalloonCorner(x)
    }

    /**
     * Starts the pointer at the balloon's middle and shifts it by targetCenter minus
     * balloonCenter. Example: x 16, width 200, pointer width 20 and target center 50 give 90 - 66
     * = 24.
     */
    private fun onLayoutBalloonCorner(posX: Float) {
        balloonTargetView?.let { target ->
            getWindowLocations(target)?.let { rect ->
                val baseX = rect.right
                val windowWidth = rect.width()
                findViewById<View>(R.id.balloonCenterTopCorner)?.let {
                    var cornerX = (currentWidth / 2).toFloat() - it.width / 2
                    val balloonCenter = posX + currentWidth / 2
                    val targetCenter = baseX - windowWidth / 2
                    when {
                        balloonCenter < targetCenter -> cornerX += targetCenter - balloonCenter
                        balloonCenter > targetCenter -> cornerX -= balloonCenter - targetCenter
                    }
                    it.x = cornerX
                }
            }
        }
    }

    /**
     * Example: target right 300 and width 100 give center 250, so a 200-wide balloon gets x 150. A
     * target center of 50 would give -50, so the balloon is pinned 16dp from the left; past the
     * display's right edge it is pinned 16dp from the right.
     */
    private fun onLayoutBalloon(balloonWidth: Int) {
        val windowLocations = balloonTargetView?.let { getWindowLocations(it) }
        windowLocations?.let { rect ->
            val baseX = rect.right
            val windowWidth = rect.width()
            // 0で呼ばれることがあるのでこれやでー
            if (windowWidth != 0 && balloonWidth != 0) {
                x = (baseX - (windowWidth / 2) - (balloonWidth / 2)).toFloat()
                if (x < 0) {
                    // 左寄せ
                    x = 16 * resources.displayMetrics.density
                } else if (x + balloonWidth >= resources.displayMetrics.widthPixels) {
                    // 右寄せ
                    x = (resources.displayMetrics.widthPixels - balloonWidth).toFloat() -
                            (16 * resources.displayMetrics.density)
                }
            }
        }
    }

    fun setBalloon(targetView: View) {
        balloonTargetView = targetView
        onLayoutBalloon(currentWidth)
    }

    /**
     * Uses getLocationOnScreen, so the rect is in screen pixels, matching the displayMetrics width
     * used for clamping.
     */
    private fun getWindowLocations(view: View): Rect? {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return locationToRect(view, location)
    }

    private fun locationToRect(view: View, locations: IntArray): Rect {
        val rect = Rect()
        rect.set(
                locations[0],
                locations[1],
                locations[0] + view.width,
                locations[1] + view.height
        )
        return rect
    }
}
