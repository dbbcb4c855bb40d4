/*
 * Handles actions from the photo pickup view by their mode code. Mode 1 stores the new favorite
 * flag through the DAO and mirrors it in the fragment's cached list. Mode 3 closes the pickup
 * view, and mode 4 passes the selected photo to the fragment's listener. Any other mode, including
 * null, does nothing.
 */
package jp.co.welvelix.growsnap

import jp.co.welvelix.growsnap.component.PhotoPickupView
import jp.co.welvelix.growsnap.utils.appComponent

internal class PhotoImageClickHandler(
    private val fragment: GrowsnapFragment,
    private val photoPickupView: PhotoPickupView
): (Int?, Int?, String?, Int?, Int?) -> Unit {
    override fun invoke(mode: Int?, photoId: Int?, photoTitle: String?, favoriteFlg: Int?, growsnapId: Int?) {
        when (mode) {
            1 -> {
                fragment.appComponent()?.growsnapListPhotoDao()
                    ?.updateFavoriteFlg(photoId, photoTitle, favoriteFlg)
                // Only entries with dataType 2 carry photos; each photo whose file name matches
                // photoTitle gets the new flag, even when the DAO is unavailable.
                for (i in 0 until fragment.photoDataList.size) {
                    if (fragment.photoDataList[i].dataType == 2) {
                        fragment.photoDataList[i].growsnapData?.growsnapListPhotoData?.forEach {
                            if (it.photoFile == photoTitle) it.photoFavoriteFlg = favoriteFlg
                        }
                    }
                }
            }
            3 -> photoPickupView.dismiss()
            // photoId must be non-null in this mode, or the call throws.
            4 -> fragment.growsnapFragmentListener?.onSelectedGrowsnap(photoId!!, growsnapId)
        }
    }
}
