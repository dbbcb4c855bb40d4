// Stand-in for the StickyScrollView library's StickyScrollView: a NestedScrollView that tells its
// listener of each scroll change, and that scrolling stopped once no change came for 100 ms.
package com.amar.library.ui

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView
import com.amar.library.ui.interfaces.IScrollViewListener

/**
 * Pins no sticky header or footer, unlike the library's view, which keeps them fixed while the
 * content scrolls.
 */
class StickyScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NestedScrollView(context, attrs) {
    private var listener: IScrollViewListener? = null
    private val stopped = Runnable { listener?.onScrollStopped(true) }

    fun setScrollViewListener(listener: IScrollViewListener?) {
        this.listener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        listener?.onScrollChanged(l, t, oldl, oldt)
        removeCallbacks(stopped)
        postDelayed(stopped, 100)
    }
}
