/*
 * Handles the gallery's completion button: it checks the current image selection, collects the
 * selected files' paths, ids and dates, and passes them to the next activity in a Bundle. A
 * reentry flag on GalleryActivity and disabling the button block repeated taps, and each path that
 * finishes clears both. Single-select and normal modes store the lists in
 * growsnapCreatePrepareData and forward at once unless the next page is ThemeSelectActivity or
 * absent. Photo-print upload forwards only the paths and webRepage. The remaining case runs a
 * coroutine that tags objects, fetches suggested themes, and forwards only when a list comes back.
 */
package jp.co.welvelix.growsnap

import android.os.Build
import android.os.Bundle
import android.view.View

import java.util.Date

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.SuggestThemeList
import jp.co.welvelix.growsnap.common.ObjectDetectManager
import jp.co.welvelix.growsnap.theme.ThemeSelectActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.parceler.Parcels

class CompBtnClickListener (val mActivity: GalleryActivity) :View.OnClickListener{
    override fun onClick(v: View?) {
        // A second tap while earlier work is still running is ignored, because the flag stays set
        // until a path resets it.
        if (mActivity.isCompBtnClicked) {
            return
        }

        // プログレス表示
        mActivity.showGlobalProgress(true)

        // The flag and the disabled button are set before any early return, so every return below
        // must undo both and hide the progress indicator.
        mActivity.isCompBtnClicked = true
        v!!.isEnabled = false

        // 選択枚数取得
        val cntCheckedImages = GalleryActivity.SelectImageController.count()

        // 0枚の場合
        if (cntCheckedImages == 0) {
            mActivity.isCompBtnClicked = false
            v.isEnabled = true
            mActivity.showGlobalProgress(false)
            return
        }

        // 7枚以上の場合
        if (cntCheckedImages > 6 && !mActivity.forPhotoPrintUpload) {
            mActivity.isCompBtnClicked = false
            v.isEnabled = true
            mActivity.showGlobalProgress(false)
            return
        }

        // パス取得
        val pathList = arrayListOf<String>()
        val list = arrayListOf<String>()
        val dateList = arrayListOf<String>()

        // A value of -1 means unset. With a target date set, dateList holds only the saved dates:
        // one entry, or two if an end date is also set.
        if (mActivity.saveTargetDateTime != -1L) {
            dateList.add(GalleryActivity.ImageFragment.formatter.format(Date(mActivity.saveTargetDateTime)))
        }
        if (mActivity.saveEndDate != -1L) {
            dateList.add(GalleryActivity.ImageFragment.formatter.format(Date(mActivity.saveEndDate)))
        }

        for (data in GalleryActivity.SelectImageController.dataAll()) {
            pathList.add(data.fileFullPath!!)
            list.add(data.id.toString())

            // Per-image dates are added only without a target date, using takenDate or, when it is
            // null, today's date in the same format; three images then give three dates.
            if (mActivity.saveTargetDateTime == -1L) {
                val date: String = if (data.takenDate != null) {
                    data.takenDate!!
                } else {
                    GalleryActivity.ImageFragment.formatter.format(Date())
                }
                dateList.add(date)
            }
        }

        val b = Bundle()
        val nextPage = mActivity.nextPageClass()

        // Only the first element of each list is kept here; dateList[0] may be the saved target
        // date rather than the first image's date.
        if (mActivity.selectMode == "signle") {

            val singlePathList = java.util.ArrayList<String>()
            singlePathList.add(pathList[0])


            mActivity.growsnapCreatePrepareData!!.selectedGalleryPathList = singlePathList
            mActivity.growsnapCreatePrepareData?.selectedGalleryIdList = arrayListOf(list[0])
            mActivity.growsnapCreatePrepareData?.selectedGalleryDateList = arrayListOf(dateList[0])

            // GrowsnapCreatePrepareData をバンドルに格納
            b.putParcelable(
                    "growsnapCreatePrepareData",
                    Parcels.wrap(mActivity.growsnapCreatePrepareData)
            )

            // ThemeSelectActivity and a null next page both fall through to the coroutine below,
            // which fetches suggested themes first.
            if (nextPage != null && nextPage != ThemeSelectActivity::class.java) {
                mActivity.isCompBtnClicked = false
                v.isEnabled = true
                mActivity.showGlobalProgress(false)
                mActivity.forwardActivity(nextPage, true, null, null, b)

                return

            }

        } else if (mActivity.forPhotoPrintUpload) {

            // This mode passes only the raw path list and webRepage, not
            // growsnapCreatePrepareData.
            b.putStringArrayList("filePathList", ArrayList(pathList))
            b.putString("webRepage", mActivity.webRepage)

            mActivity.isCompBtnClicked = false
            v.isEnabled = true
            // With no next page this path throws NullPointerException after the flag and button
            // have been reset.
            if (nextPage == null) {
                throw NullPointerException()
            }
            mActivity.forwardActivity(nextPage, true, null, null, b)
            return

        } else {
            mActivity.growsnapCreatePrepareData!!.selectedGalleryPathList = pathList
            mActivity.growsnapCreatePrepareData?.selectedGalleryIdList = list
            mActivity.growsnapCreatePrepareData?.selectedGalleryDateList = dateList

            // GrowsnapCreatePrepareData をバンドルに格納
            b.putParcelable(
                    "growsnapCreatePrepareData",
                    Parcels.wrap(mActivity.growsnapCreatePrepareData)
            )

            if (nextPage != null && nextPage != ThemeSelectActivity::class.java) {
                mActivity.isCompBtnClicked = false
                v.isEnabled = true
                mActivity.showGlobalProgress(false)
                mActivity.forwardActivity(nextPage, true, null, null, b)

                return

            }
        }

        // Detection and the API call run off the main thread, and every change to the view or
        // activity state is switched back to Dispatchers.Main.
        GlobalScope.launch {

            if (nextPage == null) {
                withContext(Dispatchers.Main) {
                    mActivity.isCompBtnClicked = false
                    v.isEnabled = true
                    mActivity.showGlobalProgress(false)
                }
                return@launch
            }

            var taggedWords = ""

            // Past the null check, nextPage can only be ThemeSelectActivity here. Detection runs
            // only on API 23 and above; otherwise taggedWords keeps its initial value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (nextPage == ThemeSelectActivity::class.java) {
                    // Titles of detected objects are joined with commas, e.g. "dog" and "ball"
                    // become "dog,ball".
                    taggedWords = ObjectDetectManager.detectObjectList(mActivity.assets, pathList).map {
                        it.title
                    }.joinToString(",")
                }
            }

            // The request sends the number of selected images and the tag string.
            val rawSuggestThemeList = Api.getAutoSuggestThemeList(pathList.size, taggedWords)

            // A null result means no navigation: the button is restored and the progress indicator
            // hidden.
            if (rawSuggestThemeList != null) {
                val suggestThemeList = SuggestThemeList()
                suggestThemeList.list.addAll(rawSuggestThemeList)

                b.putParcelable("suggestThemeList", Parcels.wrap(suggestThemeList))

                withContext(Dispatchers.Main) {
                    mActivity.isCompBtnClicked = false
                    v.isEnabled = true


                    // Progress is not hidden on this path before forwarding.
                    mActivity.forwardActivity(nextPage, true, null, null, b)
                }
            } else {
                withContext(Dispatchers.Main) {
                    mActivity.isCompBtnClicked = false
                    v.isEnabled = true
                    mActivity.showGlobalProgress(false)
                }
            }
        }

    }
}
