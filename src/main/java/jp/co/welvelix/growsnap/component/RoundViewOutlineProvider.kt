/*
 * Clips a view to a rounded rectangle that covers its full current size.
 */
package jp.co.welvelix.growsnap.component

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Viewの輪郭を角丸にする（半径は GrowsnapRoundRectImageView と同じ15dp）
 */
class RoundViewOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // 15 dp turned into pixels, e.g. 45 px at density 3.
        outline.setRoundRect(0, 0, view.width, view.height, 15 * view.resources.displayMetrics.density)
    }
}
