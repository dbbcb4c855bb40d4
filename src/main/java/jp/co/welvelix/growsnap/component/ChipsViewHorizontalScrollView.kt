/*
 * Horizontal scroll view for the chip row that reports each touch release to its ChipsView, which
 * focuses the input and opens the keyboard, before normal scrolling handles the event.
 */
package jp.co.welvelix.growsnap.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

class ChipsViewHorizontalScrollView : HorizontalScrollView {
    lateinit var chipsView : ChipsView

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // The masked action is null for a null event, so nothing is forwarded then.
        val action = ev?.run { action and MotionEvent.ACTION_MASK }
        when(action) {
            MotionEvent.ACTION_UP -> {
                chipsView.onClickFromScrollView()
            }
        }
        return super.onTouchEvent(ev)
    }
}
