/*
 * Badge view that sets its gravity offset just once, using its own first measured size converted
 * to dp.
 */
package jp.co.welvelix.growsnap

import android.content.Context

import kotlin.jvm.internal.Ref
import kotlin.math.min

import q.rorbin.badgeview.QBadgeView

/**
 * 計測したSizeからBadgeの位置を調整するView
 *  最初のMeasure時に一度だけオフセットを設定する
 */
class BadgeMeasureView(
    val activity: MainActivity,
    val layouted: Ref.BooleanRef,
    context: Context
) : QBadgeView(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The flag comes from the caller, so any view holding the same flag skips this step after
        // the first measure.
        if (!layouted.element) {
            layouted.element = true
            val diaX = measuredWidth / resources.displayMetrics.density
            val diaY = measuredHeight / resources.displayMetrics.density
            val diaMin = min(diaX, diaY)
            // For example, at 100x40 dp, diaMin is 40, so x = 2 + 50 = 52 and y = 20 - 14 = 6 (in
            // dp).
            setGravityOffset(0.05f * diaMin + diaX/2f, diaY/2f + -0.35f * diaMin, true)
        }
    }
}
