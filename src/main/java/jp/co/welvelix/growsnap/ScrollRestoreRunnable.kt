/*
 * Restores the fragment's saved vertical scroll offset into its nested scroll view, and does
 * nothing if that view is not in the layout.
 */
package jp.co.welvelix.growsnap

import androidx.core.widget.NestedScrollView

class ScrollRestoreRunnable(
    private val fragment: GrowsnapDetailFragment
): Runnable{
    override fun run() {
        Runnable {
            if (fragment.view!!.findViewById<NestedScrollView>(R.id.baseNestedScrollView) != null) {
                fragment.view!!.findViewById<NestedScrollView>(R.id.baseNestedScrollView).scrollY = fragment.scrollY
            }
        }.run()
    }
}
