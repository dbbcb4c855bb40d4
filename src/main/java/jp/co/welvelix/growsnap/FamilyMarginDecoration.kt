/*
 * Adds spacing on the right and bottom of each item only, converting 4 dp to pixels.
 */
package jp.co.welvelix.growsnap

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 家族・タグの一覧（横スクロール）の各項目の右と下に4dpの余白を入れる
 */
class FamilyMarginDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // At density 2.0 this is 8 px.
        val margin = (4 * view.resources.displayMetrics.density).toInt()
        outRect.set(0, 0, margin, margin)
    }
}
