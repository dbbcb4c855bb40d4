/*
 * A linear layout manager that refuses horizontal scrolling whatever orientation it is given.
 */
package jp.co.welvelix.growsnap

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * おすすめグロースナップ一覧のレイアウト
 * 画面幅に収まる件数だけを並べるので、横スクロールはしない
 */
class RecommendGsLayoutManager(
    val recyclerView: RecyclerView,
    context: Context,
    orientation: Int,
    reverseLayout: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * Returning false makes RecyclerView ignore horizontal drags and flings, so items past the
     * screen edge cannot be reached.
     */
    override fun canScrollHorizontally(): Boolean = false
}
