package jp.co.welvelix.growsnap

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 家族・タグのリストの項目の間に余白をつける（単位はdp）
 */
class FamilyMarginDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val margin = (4 * view.resources.displayMetrics.density).toInt()
        outRect.set(margin, margin, margin, margin)
    }
}
