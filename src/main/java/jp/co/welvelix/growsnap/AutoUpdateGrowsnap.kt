/*
 * Refreshes the Growsnap screen once the shared service reloads its list. On success it rebuilds
 * the tag pager, restores the selected tag, refills the photo data, picks recommendations from the
 * order calendar's register date and redraws the list. Unless the pager view is gone, it then
 * clears the indicator that matches how the update was started.
 */
package jp.co.welvelix.growsnap

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import java.util.Date

import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.utils.appComponent

internal fun GrowsnapFragment.runAutoUpdate(manualUpdate: Boolean) {
    GrowsnapApplication.getInstance().growsnapService?.setSharedGrowsnapList { success: Boolean ->
        if (success) {
            // A missing pager view exits the lambda here, which also skips the indicator reset
            // below.
            if (view?.findViewById<ViewPager>(R.id.growsnapMainTagPager) == null) {
                return@setSharedGrowsnapList
            }
            setTagListData()
            view!!.findViewById<ViewPager>(R.id.growsnapMainTagPager).adapter = GrowsnapFragment.TagPagerAdapter(tagDataList)
            // An out-of-range saved tag index falls back to 1, not 0: with three tags and position
            // 5, getOrNull yields null, so the pager opens on index 1.
            tagDataList.getOrNull(currentTagDataPosition) ?: run { currentTagDataPosition = 1 }
            view!!.findViewById<ViewPager>(R.id.growsnapMainTagPager).currentItem = currentTagDataPosition
            preparePhotoAndGsDataList()
            val user = GrowsnapApplication.getInstance().user
            val connectAccountListId: Int = user.accountListId
            val eventDateFrom: Date? = appComponent()?.productCalendarDao()
                ?.selectOrderCalendar(connectAccountListId)?.registerDate
            setRecommendGS(eventDateFrom)
            changeListView()
        }
        // This runs for both success and failure.
        if (manualUpdate) {
            view?.findViewById<SwipeRefreshLayout>(R.id.growsnapMainSwipeRefreshLayout)?.isRefreshing = false
        } else {
            globalProgress?.hide()
        }
    }
}
