/*
 * A vertical fast-scroll bar for a RecyclerView, made of a draggable handle and a text bubble
 * inflated by setViews. Scroll events from the attached RecyclerView move the handle and bubble
 * through updateBubbleAndHandlePosition. Touches from touchEventListener reverse that path: the
 * touch y becomes an adapter position, which is smooth-scrolled to and labelled through
 * BubbleTextGetter. The bubble fades out on release, and the handle slides out after a two-second
 * coroutine delay. setViews and setRecyclerView must run before touches or scrolls have any
 * effect, since every path returns early or does nothing while those views are null.
 */
package jp.co.welvelix.growsnap.component

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RecyclerFastScroller : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    companion object {
        /**
         * Fade time in milliseconds for the bubble's alpha animations.
         */
        const val ANIMATION_DURATION = 100L
        /**
         * Pixels from the bottom edge within which a dragged handle counts as at the end, so the
         * last position is chosen.
         */
        const val TRACK_SNAP_RANGE = 5
        /**
         * Item count below which checkHideFastScroller hides the whole view; for example, 19 hides
         * it and 20 shows it.
         */
        const val DISPLAY_LOWEST_VALUE =  20

        const val HANDLE_ANIMATION_DURATION = 100L
    }

    private var recyclerView: RecyclerView? = null
    /**
     * Height of this view from onSizeChanged, and the track length for every position calculation;
     * it is 0 until the first layout.
     */
    private var layoutHeight: Int = 0
    private var isInitialized: Boolean = false

    private var pagerBase: LinearLayout? = null
    private var bubble: TextView? = null
    private var handle: View? = null
    private var bubbleAnimator: ObjectAnimator? = null
    private var handleAnimator : ObjectAnimator? = null
    /**
     * Pending coroutine that hides the handle after a delay; it is cancelled by touches and
     * cleared when the hide animation ends.
     */
    private var handleHideJob: Job? = null

    /**
     * trueの間はハンドルの位置を更新しない
     */
    var scrollNow = false

    /**
     * ハンドルをタッチ中かどうか
     */
    private var touched = false

    private val onScrollListener : RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Every scroll of the list, including smooth scrolls started by a drag, funnels into
            // the position update; that update ignores it while the handle is selected.
            updateBubbleAndHandlePosition()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        layoutHeight = h
        // Recomputed here because proportions depend on layoutHeight, which was stale before this
        // call.
        updateBubbleAndHandlePosition()
    }

    fun touchEventListener() : View.OnTouchListener {
        return View.OnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // A new press unfreezes handle tracking that a previous release may have
                    // frozen.
                    scrollNow = false

                    val hanldeX = handle?.x ?: 0f
                    val hanldeY = handle?.y ?: -1f
                    val handleHeight = handle?.height ?: 0

                    // The hit area is the handle's vertical span, and horizontally anything right
                    // of its left edge minus its start padding.
                    val isTouchMiss = handle != null && event.x < (hanldeX.toInt() - ViewCompat.getPaddingStart(handle!!))
                            || event.y < hanldeY
                            || hanldeY + handleHeight < event.y

                    // Returning false lets touches outside the handle fall through to views below.
                    if (isTouchMiss) return@OnTouchListener false

                    handleHideJob?.cancel()
                    // Cancelling a running fade-out fires its cancel listener, which marks the
                    // bubble INVISIBLE, so the check below shows it again.
                    bubbleAnimator?.cancel()
                    if (bubble?.visibility == View.INVISIBLE) showBubble()

                    // Being selected makes updateBubbleAndHandlePosition skip scroll-driven
                    // updates, so the finger alone places the handle during the drag.
                    handle?.isSelected = true

                    touched = true

                    return@OnTouchListener true
                }
                MotionEvent.ACTION_MOVE -> {
                    val y = event.y
                    setBubbleAndHandlePosition(y)
                    setRecyclerViewPosition(y)
                    handleHideJob?.cancel()
                    return@OnTouchListener true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {

                    // The flag stays true while a smooth scroll is still heading to the target,
                    // that is, when neither the target nor the position before it is first
                    // visible. This stops scroll callbacks from moving the handle away from where
                    // it was released. A null target becomes -100, which matches no position, so
                    // the flag is then true, as it is for non-linear layout managers.
                    scrollNow = if (recyclerView?.layoutManager is LinearLayoutManager) {
                        val layoutManager = recyclerView?.layoutManager as LinearLayoutManager
                        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                        val targetPosition = getTargetPosition(event.y) ?: -100
                        firstVisiblePosition != targetPosition && firstVisiblePosition != targetPosition - 1

                    }else {
                        true
                    }

                    performClick()
                    handle?.isSelected = false
                    hideBubble()
                    startHnadleHideJob()
                    touched = false
                    return@OnTouchListener true
                }
                else -> return@OnTouchListener true
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        recyclerView?.removeOnScrollListener(onScrollListener)
        recyclerView = null
    }

    /**
     * The guard lets repeated calls happen without effect.
     */
    fun init() {
        if (isInitialized) return
        isInitialized = true

        orientation = HORIZONTAL
        clipChildren = false
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        // Swapping the listener keeps only one RecyclerView feeding this scroller.
        if (this.recyclerView != recyclerView) {
            this.recyclerView?.removeOnScrollListener(onScrollListener)
            recyclerView.addOnScrollListener(onScrollListener)
            this.recyclerView = recyclerView
        }
    }

    fun setViews(layoutResId: Int, bubbleResId: Int, handleResId: Int, pagerBaseId: Int) {

        LayoutInflater.from(context)
                .inflate(layoutResId, this, true)

        // The cast throws unless bubbleResId names a TextView inside the inflated layout. The
        // bubble and handle start hidden until a touch or showHandle reveals them.
        bubble = findViewById<View>(bubbleResId) as TextView
        bubble?.visibility = View.INVISIBLE

        handle = findViewById(handleResId)
        handle?.visibility = View.INVISIBLE

        pagerBase = findViewById(pagerBaseId)
    }

    private fun setRecyclerViewPosition(y: Float) {
        // Nothing scrolls or relabels when no RecyclerView is attached.
        val targetPosition = getTargetPosition(y) ?: return
        recyclerView?.let {

            val layoutManager = it.layoutManager
            when(layoutManager){
                is LinearLayoutManager -> layoutManager.smoothScrollToPosition(it, null, targetPosition)
            }

            val adapter = it.adapter
            var text = ""
            when(adapter) {
                is BubbleTextGetter -> {
                    // Adapters that do not implement BubbleTextGetter leave text empty, which
                    // hides the bubble below.
                    text = adapter.getTextToShoInBubble(targetPosition, it.resources)
                }
            }

            if (text == "") bubble?.visibility = View.INVISIBLE
            else bubble?.text = text
        }
    }

    /**
     * Maps a touch y to an adapter position in proportion to layoutHeight, clamped to
     * 1..itemCount-1. For example, with layoutHeight 1000, 200 items, touchY 250 and the handle
     * spanning 300 to 350, the proportion is 0.25, giving position 50. A handle bottom at 995 or
     * lower on screen snaps to 1f, which gives 200, clamped to 199. A handle at y 0 keeps the
     * proportion at 0, which is clamped to 1.
     */
    private fun getTargetPosition(touchY: Float): Int? {
        recyclerView?.let {
            val itemCount = it.adapter?.itemCount ?: 0

            val handleY = (handle?.y ?: 0f).toInt()
            val handleHeight = handle?.height ?: 0
            var proportion = 0f
            if (handleY!= 0) proportion = if (handleY + handleHeight >= layoutHeight - TRACK_SNAP_RANGE) 1f else touchY / layoutHeight

            return getValueInRange(1, itemCount -1, (proportion * itemCount.toFloat()).toInt())
        }
        return null
    }

    /**
     * 項目数が DISPLAY_LOWEST_VALUE 未満の場合は Fastscroller を隠す
     */
    fun checkHideFastScroller(size: Int) {
        if (size < DISPLAY_LOWEST_VALUE) {
            visibility = View.INVISIBLE
        } else {
            visibility = View.VISIBLE
        }
    }

    /**
     * While the user drags, the handle is selected and the drag alone places it.
     */
    internal fun updateBubbleAndHandlePosition() {
        if (bubble == null || handle?.isSelected == true) return

        val verticalOffset: Int? = recyclerView?.computeVerticalScrollOffset()
        val verticalScrollRange: Int? = recyclerView?.computeVerticalScrollRange()
        if (verticalOffset != null && verticalScrollRange != null) {
            // The offset is divided by the scrollable distance, not the full range. For example,
            // with offset 500, range 3000 and layoutHeight 1000, the proportion is 0.25 and the
            // bubble and handle target y 250.
            val proportion: Float = verticalOffset.toFloat() / (verticalScrollRange.toFloat() - layoutHeight)
            setBubbleAndHandlePosition(layoutHeight * proportion)
        }
    }

    /**
     * Centres the handle on y and sets the bubble's bottom at y, both clamped to the track. For
     * example, with y 250, a handle height of 50 and a bubble height of 80, the handle goes to 225
     * and the bubble to 170. The bubble's upper limit also leaves half the handle's height free at
     * the bottom.
     */
    private fun setBubbleAndHandlePosition(y: Float) {

        val handleHeight = handle?.height
        if (handleHeight != null) {
            // While scrollNow is true only the handle is frozen; the bubble still moves.
            if (!scrollNow) handle?.y = getValueInRange(0, layoutHeight - handleHeight, (y - handleHeight / 2).toInt()).toFloat()

            val bubbleHeight = bubble?.height
            if (bubbleHeight != null) {
                bubble?.y = getValueInRange(0, layoutHeight - bubbleHeight - handleHeight / 2, (y - bubbleHeight).toInt()).toFloat()
            }
        }
    }

    private fun showBubble() {
        bubble ?: return
        bubble?.visibility = View.VISIBLE
        bubbleAnimator?.cancel()
        bubbleAnimator = ObjectAnimator.ofFloat(bubble, "alpha", 0f, 1f)
                .setDuration(ANIMATION_DURATION)
        bubbleAnimator?.start()
    }

    private fun hideBubble() {
        bubble ?: return
        bubbleAnimator?.cancel()
        bubbleAnimator = ObjectAnimator.ofFloat(bubble, "alpha", 1f, 0f)
                .setDuration(ANIMATION_DURATION)
        // End and cancel both reset the bubble, so an interrupted fade never leaves it
        // half-visible and VISIBLE.
        bubbleAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                bubble?.visibility = View.INVISIBLE
                bubbleAnimator = null
            }

            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                bubble?.visibility = View.INVISIBLE
                bubbleAnimator = null
            }
        })
        bubbleAnimator?.start()
    }

    fun showHandle() {
        if (handle != null && handle?.visibility != View.VISIBLE) {
            handle?.visibility = View.VISIBLE
            handleAnimator?.cancel()
            val alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
            // Holding translationX at 0 keeps the handle in place while it fades in.
            val translationX = PropertyValuesHolder.ofFloat("translationX", 0f, 0f)
            handleAnimator = ObjectAnimator.ofPropertyValuesHolder(handle, alpha, translationX)
                    .setDuration(HANDLE_ANIMATION_DURATION)
            handleAnimator?.start()
        }
    }

    fun hideHandle() {
        if (handle != null && handle?.visibility != View.INVISIBLE)
        {
            handleHideJob?.cancel()
            handleAnimator?.cancel()
            val alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
            // The handle slides 100 pixels to the right while fading out.
            val translationX = PropertyValuesHolder.ofFloat("translationX", 0f, 100f)

            handleAnimator = ObjectAnimator.ofPropertyValuesHolder(handle, alpha, translationX)
                    .setDuration(HANDLE_ANIMATION_DURATION)
            handleAnimator?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    handle?.visibility = View.INVISIBLE
                    // Resetting x and both fields after end or cancel leaves the next showHandle a
                    // fresh start.
                    handle?.x = 0f
                    handleAnimator = null
                    handleHideJob = null
                }

                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    handle?.visibility = View.INVISIBLE
                    handle?.x = 0f
                    handleAnimator = null
                    handleHideJob = null
                }
            })
            handleAnimator?.start()
        }
    }

    fun startHnadleHideJob() {
        if (handle != null && handle?.visibility != View.INVISIBLE) {
            handleHideJob?.cancel()
            // Waits 10 × 200 ms, that is two seconds, off the main thread, then hides the handle
            // on the main dispatcher because the animation touches views. Cancelling the job
            // during the wait, as ACTION_DOWN and ACTION_MOVE do, stops the hide.
            handleHideJob = GlobalScope.launch {
                repeat(10) {
                    delay(200)
                }

                GlobalScope.launch(Dispatchers.Main) {
                    hideHandle()
                }
            }
        }
    }

    fun isHnadleHideJobActiveOrNull(): Boolean {
        // Returns false during a touch. Otherwise it returns true when no hide job exists or the
        // job is still running.
        if (touched) return false;
        return handleHideJob == null || handleHideJob!!.isActive
    }

    private fun getValueInRange(min: Int, max: Int, value: Int): Int {
        // Clamps value to min..max. When min exceeds max, max wins; for example, (1, -1, 5) gives
        // -1.
        return Math.min(Math.max(min, value), max)
    }

    interface BubbleTextGetter {
        /**
         * Returns the bubble label for an adapter position; an empty string hides the bubble.
         */
        fun getTextToShoInBubble(position: Int, resources: Resources) : String
    }
}
