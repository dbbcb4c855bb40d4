/*
 * Function object that sets the class-level isClick flag on GrowsnapPhotoRecyclerViewAdapter to
 * false, as PhotoClickReset does.
 */
package jp.co.welvelix.growsnap

internal object PhotoClickResetAction: () -> Unit {
    override fun invoke() {
        resetClick()
    }

    private fun resetClick() {
        GrowsnapFragment.GrowsnapPhotoRecyclerViewAdapter.isClick = false
    }
}
