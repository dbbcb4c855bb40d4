package jp.co.welvelix.growsnap

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.db.model.GrowsnapMainData
import jp.co.welvelix.growsnap.db.model.TagData
import jp.co.welvelix.growsnap.listener.GrowsnapFragmentListener
import jp.co.welvelix.growsnap.utils.SharedPrefUtil

class GrowsnapFragment : BaseFragmentV4() {

    var growsnapFragmentListener: GrowsnapFragmentListener? = null

    private var isSearchMode: Boolean = false
    /**
     * Null and empty are handled the same way: both show the search-empty view.
     */
    private var searchGrowsnapIdArray: IntArray? = null
    val tagDataList: ArrayList<TagData> = arrayListOf()

    private var gsDataList1: ArrayList<GrowsnapMainDataSet> = arrayListOf()
    /**
     * Expected values are "gs", "photo" and "month". Any other value leaves every list and empty
     * view hidden in changeListView.
     */
    private var currentView: String = "gs"

    /**
     * Used as the index into tagDataList. Position 0 selects the shared empty-state handling in
     * changeListView.
     */
    var currentTagDataPosition: Int = 1

    fun changeListView() {
        // Throws IndexOutOfBoundsException unless tagDataList has an entry at
        // currentTagDataPosition. With the default position of 1, the list needs at least two
        // entries before this is called.
        val growsnapList = tagDataList[currentTagDataPosition].growsnapList
        // Falls back to 0 when the fragment has no context, so a detached fragment is treated as
        // having no friend shares.
        val sharedCount = context?.let {
            val prefs = SharedPrefUtil(it)
            prefs.getFriendShareCount(GrowsnapApplication.instance.accountListId)
        } ?: 0

        // Both branches first hide every panel and then show at most one. Without that reset, the
        // panel from the previous view or tag would stay visible alongside the new one.
        if (isSearchMode) {
            // Search mode UI handling
            requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.growsnapMainRecyclerPhotoEmptyView).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.growsnapMainRecyclerGsEmptyView).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.growsnapMainRecyclerSharedGsEmptyView).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.growsnapMainRecyclerSearchGsEmptyView).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView).visibility = View.GONE
            requireView().findViewById<ViewPager>(R.id.growsnapMainTagPager).visibility = View.GONE

            // A null or empty result array means no search hits. The header is hidden, only the
            // search-empty view is shown, and the method returns before any per-view panel is
            // considered.
            if (searchGrowsnapIdArray == null || searchGrowsnapIdArray!!.isEmpty()) {
                requireView().findViewById<AppBarLayout>(R.id.growsnapMainHeader).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.growsnapMainRecyclerSearchGsEmptyView).visibility = View.VISIBLE
                return
            }

            requireView().findViewById<AppBarLayout>(R.id.growsnapMainHeader).visibility = View.VISIBLE
            // In search mode the header stays visible but its user section is hidden.
            requireView().findViewById<ConstraintLayout>(R.id.growsnapMainUserHeader).visibility = View.GONE

            when {
                // A null growsnapList matches neither arm of these checks, so all panels stay
                // hidden rather than showing an empty view.
                currentView == "photo" && !growsnapList.isNullOrEmpty() ->
                    requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView).visibility = View.VISIBLE
                currentView == "photo" && growsnapList != null && growsnapList.isEmpty() ->
                    requireView().findViewById<LinearLayout>(R.id.growsnapMainRecyclerPhotoEmptyView).visibility = View.VISIBLE
            }

            when {
                currentView == "gs" && !growsnapList.isNullOrEmpty() ->
                    requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1).visibility = View.VISIBLE
                // Tag position 0 gets the shared empty view instead of the general one. Its image
                // and register button show only when the account's friend share count is 0.
                currentView == "gs" && growsnapList != null && growsnapList.isEmpty() -> if (currentTagDataPosition == 0) {
                    if (sharedCount > 0) {
                        requireView().findViewById<ImageView>(R.id.sharedGsEmptyImageView).visibility = View.GONE
                        requireView().findViewById<Button>(R.id.sharedGsEmptyRegisterButton).visibility = View.GONE
                    } else {
                        requireView().findViewById<ImageView>(R.id.sharedGsEmptyImageView).visibility = View.VISIBLE
                        requireView().findViewById<Button>(R.id.sharedGsEmptyRegisterButton).visibility = View.VISIBLE
                    }
                    requireView().findViewById<LinearLayout>(R.id.growsnapMainRecyclerSharedGsEmptyView).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.growsnapMainRecyclerGsEmptyView).visibility = View.VISIBLE
                }
            }

            when {
                currentView == "month" && !growsnapList.isNullOrEmpty() ->
                    requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView).visibility = View.VISIBLE
                currentView == "month" && growsnapList != null && growsnapList.isEmpty() -> if (currentTagDataPosition == 0) {
                    if (sharedCount > 0) {
                        requireView().findViewById<ImageView>(R.id.sharedGsEmptyImageView).visibility = View.GONE
                        requireView().findViewById<Button>(R.id.sharedGsEmptyRegisterButton).visibility = View.GONE
                    } else {
                        requireView().findViewById<ImageView>(R.id.sharedGsEmptyImageView).visibility = View.VISIBLE
                        requireView().findViewById<Button>(R.id.sharedGsEmptyRegisterButton).visibility = View.VISIBLE
                    }
                    requireView().findViewById<LinearLayout>(R.id.growsnapMainRecyclerSharedGsEmptyView).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.growsnapMainRecyclerGsEmptyView).visibility = View.VISIBLE
                }
            }
        } else {
            // Normal (non-search) mode
            requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.growsnapMainRecyclerPhotoEmptyView).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.growsnapMainRecyclerGsEmptyView).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.growsnapMainRecyclerSharedGsEmptyView).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.growsnapMainRecyclerSearchGsEmptyView).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView).visibility = View.GONE
            // The tag pager is shown only outside search mode.
            requireView().findViewById<ViewPager>(R.id.growsnapMainTagPager).visibility = View.VISIBLE

            when {
                currentView == "photo" && !growsnapList.isNullOrEmpty() ->
                    requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView).visibility = View.VISIBLE
                currentView == "photo" && growsnapList != null && growsnapList.isEmpty() ->
                    requireView().findViewById<LinearLayout>(R.id.growsnapMainRecyclerPhotoEmptyView).visibility = View.VISIBLE
            }

            when {
                currentView == "gs" && !growsnapList.isNullOrEmpty() ->
                    requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1).visibility = View.VISIBLE
                currentView == "gs" && growsnapList != null && growsnapList.isEmpty() -> if (currentTagDataPosition == 0) {
                    if (sharedCount > 0) {
                        requireView().findViewById<ImageView>(R.id.sharedGsEmptyImageView).visibility = View.GONE
                        requireView().findViewById<Button>(R.id.sharedGsEmptyRegisterButton).visibility = View.GONE
                    } else {
                        requireView().findViewById<ImageView>(R.id.sharedGsEmptyImageView).visibility = View.VISIBLE
                        requireView().findViewById<Button>(R.id.sharedGsEmptyRegisterButton).visibility = View.VISIBLE
                    }
                    requireView().findViewById<LinearLayout>(R.id.growsnapMainRecyclerSharedGsEmptyView).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.growsnapMainRecyclerGsEmptyView).visibility = View.VISIBLE
                }
            }

            when {
                currentView == "month" && !growsnapList.isNullOrEmpty() ->
                    requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView).visibility = View.VISIBLE
                currentView == "month" && growsnapList != null && growsnapList.isEmpty() -> if (currentTagDataPosition == 0) {
                    if (sharedCount > 0) {
                        requireView().findViewById<ImageView>(R.id.sharedGsEmptyImageView).visibility = View.GONE
                        requireView().findViewById<Button>(R.id.sharedGsEmptyRegisterButton).visibility = View.GONE
                    } else {
                        requireView().findViewById<ImageView>(R.id.sharedGsEmptyImageView).visibility = View.VISIBLE
                        requireView().findViewById<Button>(R.id.sharedGsEmptyRegisterButton).visibility = View.VISIBLE
                    }
                    requireView().findViewById<LinearLayout>(R.id.growsnapMainRecyclerSharedGsEmptyView).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.growsnapMainRecyclerGsEmptyView).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Appends one GrowsnapMainDataSet per entry. gsDataList1 is not cleared here, so calling this
     * twice with the same list doubles its entries. A null list adds nothing.
     */
    private fun createGsDataList(growsnapList: List<GrowsnapMainData>?) {
        val tempList = mutableListOf<GrowsnapMainDataSet>()
        growsnapList?.forEach { data ->
            tempList.add(
                GrowsnapMainDataSet(
                    3,
                    data,
                    onSelectGs = { growsnapId -> growsnapFragmentListener?.onReplaceFragment(growsnapId) },
                    validDateYm = data.valid
                )
            )
        }
        // Entries are added in one call after the whole list is built, so gsDataList1 is not
        // changed if building an entry throws.
        gsDataList1.addAll(tempList)
    }
}
