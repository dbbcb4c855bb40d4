package jp.co.welvelix.growsnap.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 縦に並ぶ項目の上下に余白をつける（単位はdp）
 */
class ItemMarginDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val margin = (4 * view.resources.displayMetrics.density).toInt()
        outRect.top = margin
        outRect.bottom = margin
    }
}
