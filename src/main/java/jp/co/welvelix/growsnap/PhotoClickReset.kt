/*
 * Runnable that sets the class-level isClick flag on GrowsnapPhotoRecyclerViewAdapter back to
 * false.
 */
package jp.co.welvelix.growsnap

internal object PhotoClickReset: Runnable {
    override fun run() {
        GrowsnapFragment.GrowsnapPhotoRecyclerViewAdapter.isClick = false
    }
}
