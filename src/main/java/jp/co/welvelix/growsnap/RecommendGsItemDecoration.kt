/*
 * Gives only the first item of the list a left inset of 8 dp, while every other item keeps a zero
 * offset.
 */
package jp.co.welvelix.growsnap

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * おすすめグロースナップ一覧の余白: 先頭の前だけを空ける
 */
class RecommendGsItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == 0) {
            // Converts 8 dp to pixels: at density 2.0 this is 16 px, and toInt drops any fraction.
            outRect.left = (8 * view.resources.displayMetrics.density).toInt()
        }
    }
}
