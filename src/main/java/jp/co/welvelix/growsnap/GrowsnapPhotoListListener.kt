/*
 * Opens a pickup view for the photos of the growsnap behind the tapped list row. It maps that
 * growsnap's photos into GrowsnapListPhotoDataEx items, adding the title, the event date and, for
 * shared growsnaps, the connected account's S3 directory. It then shows them with number passed
 * along, and PhotoImageClickHandler handles taps inside the view.
 */
package jp.co.welvelix.growsnap

import jp.co.welvelix.growsnap.component.PhotoPickupView
import jp.co.welvelix.growsnap.db.model.GrowsnapListPhotoData
import jp.co.welvelix.growsnap.db.model.SharedGrowsnapData
import jp.co.welvelix.growsnap.listener.GrowsnapListListener

/**
 * アップロード一覧の写真タップ: そのグロースナップの写真をピックアップ表示する
 */
internal class GrowsnapPhotoListListener(private val fragment: GrowsnapFragment) : GrowsnapListListener {

    /**
     * callback runs when the pickup view closes, which lets the list accept taps again.
     */
    override fun onPhotoImageClick(position: Int, number: Int, photoData: GrowsnapListPhotoData, callback: () -> Unit) {
        // A position outside photoDataList leaves the list empty, yet the view is still shown.
        val growsnapData = fragment.photoDataList.getOrNull(position)?.growsnapData
        val gs = growsnapData?.growsnapListData
        val connectAccountS3Dir = (gs as? SharedGrowsnapData)?.connectAccountS3Dir
        val imageList = ArrayList<PhotoPickupView.GrowsnapListPhotoDataEx>()
        growsnapData?.growsnapListPhotoData?.forEach {
            imageList.add(PhotoPickupView.GrowsnapListPhotoDataEx(it.accountGrowsnapId, it.accountListId,
                    it.photoFile ?: "", it.photoFavoriteFlg, gs?.title, gs?.eventDate, connectAccountS3Dir))
        }
        val photoPickupView = PhotoPickupView()
        photoPickupView.callback = callback
        photoPickupView.setOnClickListener(PhotoImageClickHandler(fragment, photoPickupView))
        photoPickupView.show(fragment.activity?.supportFragmentManager, "GrowsnapPickup", number, imageList)
    }
}
