/*
 * Computes one fixed rectangle per adapter position on each layout pass and attaches only the
 * rectangles that overlap the visible window. scrollOffset is the only scroll state. Scrolls and
 * pending jumps move it, clamped to maxScroll, and every move scraps all children and fills them
 * again from frames.
 */
package jp.co.welvelix.growsnap.layoutmanager

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * グロースナップ一覧のレイアウト
 * 5件で1周期: 幅2/3の1件と幅1/3の2件を並べた段、幅1/2の2件を並べた段。高さは幅 × 1.3987421383
 */
class GsMainLayoutManager : RecyclerView.LayoutManager() {

    companion object {
        const val RATIO = 1.3987421383
    }

    /**
     * Holds content coordinates without padding, indexed by adapter position.
     */
    private val frames = ArrayList<Rect>()
    private var scrollOffset = 0
    /**
     * Set by scrollToPositionWithOffset and used up on the next onLayoutChildren; it is
     * NO_POSITION when no jump is pending.
     */
    private var pendingPosition = RecyclerView.NO_POSITION
    private var pendingOffset = 0

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
            RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun canScrollVertically(): Boolean = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        computeFrames(state.itemCount)
        // A pending position at or past the item count is dropped. For example, position 5 with
        // offset 0 at width 300 sets scrollOffset to 490, before clamping.
        if (pendingPosition != RecyclerView.NO_POSITION && pendingPosition < frames.size) {
            scrollOffset = frames[pendingPosition].top - pendingOffset
        }
        pendingPosition = RecyclerView.NO_POSITION
        scrollOffset = min(max(scrollOffset, 0), maxScroll())
        detachAndScrapAttachedViews(recycler)
        fill(recycler)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        // Returns the distance actually moved, so RecyclerView can tell that it hit an end. For
        // example, at offset 100 a dy of -150 is clamped to 0, and -100 is returned.
        val delta = min(max(scrollOffset + dy, 0), maxScroll()) - scrollOffset
        scrollOffset += delta
        detachAndScrapAttachedViews(recycler)
        fill(recycler)
        return delta
    }

    override fun scrollToPosition(position: Int) {
        scrollToPositionWithOffset(position, 0)
    }

    fun scrollToPositionWithOffset(position: Int, offset: Int) {
        pendingPosition = position
        pendingOffset = offset
        requestLayout()
    }

    /**
     * 先頭に表示中の位置。何も表示していなければ -1
     */
    fun getFirstVisiblePosition(): Int = getChildAt(0)?.let { getPosition(it) } ?: -1

    private fun computeFrames(count: Int) {
        frames.clear()
        val w = width - paddingLeft - paddingRight
        // Heights are rounded up. With w = 300, items 0 to 2 share a 280 px band: item 0 is 200
        // wide, and items 1 and 2 are 100 wide and 140 tall each. Items 3 and 4 are 150 wide and
        // 210 tall, so every five items add 490 px.
        val bigHeight = ceil(w * 2 / 3.0 * RATIO).toInt()
        val halfHeight = ceil(w / 2.0 * RATIO).toInt()
        var top = 0
        for (i in 0 until count) {
            when (i % 5) {
                0 -> frames.add(Rect(0, top, w * 2 / 3, top + bigHeight))
                1 -> frames.add(Rect(w * 2 / 3, top, w, top + bigHeight / 2))
                2 -> frames.add(Rect(w * 2 / 3, top + bigHeight / 2, w, top + bigHeight))
                3 -> frames.add(Rect(0, top, w / 2, top + halfHeight))
                else -> frames.add(Rect(w / 2, top, w, top + halfHeight))
            }
            // 段の最後の1件で次の段へ進む
            if (i % 5 == 2) top += bigHeight
            if (i % 5 == 4) top += halfHeight
        }
    }

    /**
     * Never negative, so content shorter than the view doesn't scroll; for example, 490 px of
     * content in a 400 px view gives 90.
     */
    private fun maxScroll(): Int =
            max((frames.maxOfOrNull { it.bottom } ?: 0) - (height - paddingTop - paddingBottom), 0)

    private fun fill(recycler: RecyclerView.Recycler) {
        val visibleBottom = scrollOffset + height - paddingTop - paddingBottom
        frames.forEachIndexed { position, frame ->
            if (frame.bottom > scrollOffset && frame.top < visibleBottom) {
                val view = recycler.getViewForPosition(position)
                // Frames are walked in position order, so child 0 is always the lowest visible
                // position, which getFirstVisiblePosition relies on.
                addView(view)
                view.measure(
                        View.MeasureSpec.makeMeasureSpec(frame.width(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(frame.height(), View.MeasureSpec.EXACTLY)
                )
                val left = paddingLeft + frame.left
                val top = paddingTop + frame.top - scrollOffset
                layoutDecorated(view, left, top, left + frame.width(), top + frame.height())
            }
        }
    }
}
