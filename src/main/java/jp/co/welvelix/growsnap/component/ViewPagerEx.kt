/*
 * Pager whose height follows its content: with no currentView it takes the tallest child, and
 * otherwise the height of currentView. Callers hand in the page to size by through
 * measureCurrentView, which stores it and asks for a new layout.
 */
package jp.co.welvelix.growsnap.component

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.viewpager.widget.ViewPager

class ViewPagerEx : ViewPager {
    var currentView: View? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 0
        // Each child is measured with unlimited height. Children of 200 and 350 pixels give an
        // exact height of 350, and no children give 0.
        if (currentView == null) {
            for (i in 0 until childCount) {
                val view = getChildAt(i)
                view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                val h = view.measuredHeight
                if (h > height) {
                    height = h
                }
            }

            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        } else {
            height = currentView?.let {
                it.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                it.measuredHeight
            } ?: 0
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(if (height > 0) height else 0, MeasureSpec.EXACTLY))
        }

    }

    fun measureCurrentView(currentView: View) {
        this.currentView = currentView
        requestLayout()
    }
}
