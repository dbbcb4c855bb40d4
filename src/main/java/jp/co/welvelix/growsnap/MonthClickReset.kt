/*
 * Runnable that calls setClick(false) on GrowsnapMonthRecyclerViewAdapter to clear its class-level
 * click flag.
 */
package jp.co.welvelix.growsnap

internal object MonthClickReset: Runnable {
    override fun run() {
        GrowsnapFragment.GrowsnapMonthRecyclerViewAdapter.setClick(false)
    }
}
