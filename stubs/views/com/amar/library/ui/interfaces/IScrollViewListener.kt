// Stand-in for the StickyScrollView library's IScrollViewListener.
package com.amar.library.ui.interfaces

interface IScrollViewListener {
    fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int)
    fun onScrollStopped(isStopped: Boolean)
}
