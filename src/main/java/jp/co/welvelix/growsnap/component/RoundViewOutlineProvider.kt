package jp.co.welvelix.growsnap.component

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Viewの角を丸く切り抜く輪郭（半径はdp）
 */
class RoundViewOutlineProvider(private val radiusDp: Float = 4f) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, radiusDp * view.resources.displayMetrics.density)
    }
}
