/*
 * Runnable that sets the class-level isClick flag on GrowsnapMainRecyclerViewAdapter back to
 * false.
 */
package jp.co.welvelix.growsnap

internal object MainRecyclerClickReset: Runnable {
    override fun run() {
        GrowsnapFragment.GrowsnapMainRecyclerViewAdapter.isClick = false
    }
}
