/*
 * When a photo is tapped, this gathers every photo of the signed-in account's growth records into
 * one flat list and opens the fragment's photo picker at the tapped photo. Records come from the
 * list DAO with the newest event date first, and the photo DAO supplies each record's photos. Each
 * photo is wrapped with its record's title and date. The shared boolean ref is set before the
 * picker opens and is cleared by the picker's close callback, so repeated taps open only one
 * picker.
 */
package jp.co.welvelix.growsnap

import android.view.View
import com.appsflyer.AppsFlyerLib
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.getExcludeExtensionFileName
import jp.co.welvelix.growsnap.common.getFileExtension
import jp.co.welvelix.growsnap.component.PhotoPickupView
import jp.co.welvelix.growsnap.db.model.GrowsnapListPhotoData
import jp.co.welvelix.growsnap.utils.appComponent
import kotlin.jvm.internal.Ref

class PhotoClickListener(
    private val fileName: String,
    private val photoData: GrowsnapListPhotoData,
    private val fragment: GrowsnapDetailFragment,
    private val imageViewList: List<*>,
    private val isPhotoPickerView: Ref.BooleanRef
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val excludeExtensionFileName = getExcludeExtensionFileName(fileName)
        val fileExtension = getFileExtension(fileName)
        val photos = arrayListOf<PhotoPickupView.GrowsnapListPhotoDataEx>()
        //成長記録一覧を最新の日付順で取得
        val growsnapList =
            fragment.appComponent()?.growsnapListDao()?.selectAll(
                GrowsnapApplication.instance.user!!.accountListId
            )?.sortedByDescending { growsnapData ->
                growsnapData.eventDate
            } ?: return
        // With no records there is nothing to show, so no picker opens.
        if (growsnapList.isEmpty()) {
            return
        }
        // -1 means the tapped photo has not been found yet. photoNo is a position across all
        // records, so it matches the index in photos: with 2 photos in the newest record, the
        // second photo of the next record is index 3.
        var selectedPhotoNo = -1
        var photoNo = 0

        //成長記録写真リストを成長記録の日付順に並べ替え
        growsnapList.forEach { growsnapData ->
            val data = fragment.appComponent()
                ?.growsnapListPhotoDao()?.selectByGrowsnapId(growsnapData.accountGrowsnapId)
            data?.forEach { listPhotoData ->
                photos.add(
                    PhotoPickupView.GrowsnapListPhotoDataEx(
                        listPhotoData.accountGrowsnapId,
                        listPhotoData.accountListId,
                        listPhotoData.photoFile ?: "",
                        listPhotoData.photoFavoriteFlg,
                        growsnapData.title,
                        growsnapData.eventDate,
                        null,
                    )
                )
                // Only the first photo whose file equals fileName is selected.
                if (selectedPhotoNo == -1 && listPhotoData.photoFile == fileName) {
                    selectedPhotoNo = photoNo
                }
                photoNo++
            }
        }

        //保険で未選択の場合先頭を選択状態とする
        if (selectedPhotoNo == -1) {
            selectedPhotoNo = 0
        }

        if (!isPhotoPickerView.element) {
            AppsFlyerLib.getInstance()
                .trackEvent(fragment.context, "tap_gs_detail_photo_view", null)
            // The flag is set before show, so a second tap made while the picker opens is ignored.
            isPhotoPickerView.element = true

            // The first callback writes a favorite change made in the picker back into photoData;
            // the second re-enables opening when the picker closes.
            fragment.getPhotoPickerView({ favoriteFlg -> photoData.photoFavoriteFlg = favoriteFlg },
                { isPhotoPickerView.element = false }).show(
                fragment.activity?.supportFragmentManager,
                "", selectedPhotoNo, photos, false
            )
        }

    }
}
