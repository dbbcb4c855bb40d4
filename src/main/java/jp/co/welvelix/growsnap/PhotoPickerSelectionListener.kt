/*
 * Receives the photo picker's result as five nullable values, and every invocation closes the
 * picker first. With action 1, if both ids are present, it updates the favourite flag for that
 * list through the DAO and passes the photo id to the callback. With action 4, it hands the
 * selection to the host listener when the list is absent from the local database. Otherwise it
 * retargets this fragment and reloads it. All other actions are ignored.
 */
package jp.co.welvelix.growsnap

import jp.co.welvelix.growsnap.component.PhotoPickupView
import jp.co.welvelix.growsnap.utils.appComponent

class PhotoPickerSelectionListener(
    private val pickupView: PhotoPickupView,
    private val fragment: GrowsnapDetailFragment,
    private val closeCallback: () -> Unit,
    private val callback: (favoriteFlgSrc: Int) -> Unit
) : (Int?, Int?, String?, Int?, Int?) -> Unit {
    override fun invoke(action: Int?, growsnapListId: Int?, name: String?, photoId: Int?, childrenAccountId: Int?) {
        closeCallback.invoke()
        when (action) {
            1 -> {
                if (growsnapListId != null && photoId != null) {
                    pickupView.appComponent()?.growsnapListPhotoDao()?.updateFavoriteFlg(growsnapListId, name, photoId)
                    callback.invoke(photoId)
                }
            }
            4 -> {
                if (pickupView.appComponent()?.growsnapListDao()?.select(growsnapListId!!) == null) {
                    fragment.growsnapFragmentListener?.onSelectedGrowsnap(growsnapListId!!, childrenAccountId)
                }
                else {
                    fragment.accountGrowsnapId = growsnapListId!!
                    fragment.childrenAccountId = childrenAccountId!!
                    fragment.initializeData()
                }
            }
        }
    }
}
