package jp.co.welvelix.growsnap

import android.content.Context
import android.os.Bundle
import android.widget.Spinner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import jp.co.welvelix.growsnap.adapter.MutableLabelSpinnerAdapter
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.component.GlobalProgress
import jp.co.welvelix.growsnap.db.model.GrowsnapData
import jp.co.welvelix.growsnap.db.model.GrowsnapListData
import jp.co.welvelix.growsnap.db.model.GrowsnapMainData
import jp.co.welvelix.growsnap.db.model.TagData
import jp.co.welvelix.growsnap.layoutmanager.GsMainLayoutManager
import jp.co.welvelix.growsnap.listener.GrowsnapFragmentListener
import jp.co.welvelix.growsnap.utils.appComponent
import kotlin.comparisons.compareValues
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class GrowsnapFragment : BaseFragmentV4() {

    private var tmpSortValue = 0

    private var isSearchMode = false

    private var searchGrowsnapIdArray: IntArray? = null

    private var gsListPos1: Int = 0

    private var gsListOffset1: Int = 0

    private var photoPos: Int = 0

    private var photoOffset: Int = 0

    private var gsMonthPos: Int = 0

    private var gsMonthOffset: Int = 0

    private var photoDataListCount = 0

    private var gsDataList1Count = 0

    private var gsMonthCount = 0

    internal val tagDataList = arrayListOf<TagData>()

    internal var photoDataList = arrayListOf<GrowsnapMainDataSet>()

    private var gsDataList1 = arrayListOf<GrowsnapMainDataSet>()

    private var gsMonthList = arrayListOf<GrowsnapMainDataSetList>()

    internal var currentTagDataPosition: Int = 1
    private var currentView = "gs"

    private var job: Job? = null

    internal var globalProgress: GlobalProgress? = null

    internal var growsnapFragmentListener: GrowsnapFragmentListener? = null

    override fun onResume() {
        super.onResume()
        if (this.isSearchMode) {
            growsnapFragmentListener?.onSearchGrowsnapListReady()
        }
        // Tag data must be loaded first: the sort spinner calls tagDataList.first() and the list
        // build indexes tagDataList by currentTagDataPosition, so both need a non-empty list.
        setTagListData()
        requireView().findViewById<ViewPager>(R.id.growsnapMainTagPager).adapter =
                TagPagerAdapter(tagDataList = tagDataList)

        if (tmpSortValue != 0) {
            setGsSortSpinner(tmpSortValue)
        } else {
            setGsSortSpinner(0)
        }

        // Lists are filled before the RecyclerViews and adapters are created, so on the first
        // resume the notify calls inside find no adapter and do nothing.
        preparePhotoAndGsDataList()

        createRecyclerViews()

        setAdapterPhotoListView()
        setAdapterGsMonthListView()
        setAdapterGsListView()

        setCalendarRecomend()

        activeListViewChanger(viewMode = currentView)
        setTabClickListener()

        // 件数に変化がなければ記憶したスクロールポジションを復元し、変化があれば先頭に戻す
        if (!this.isSearchMode) {
            // Saved scroll positions are reused only when all three list sizes match the sizes
            // stored at the end of the previous onResume. A size change means an offset could
            // point at the wrong item.
            if (!this.isSearchMode && photoDataListCount == photoDataList.size && gsDataList1Count == gsDataList1.size && gsMonthCount == gsMonthList.size) {
                (requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                        photoPos,
                        photoOffset
                )
                // The grid view is only repositioned when its layout manager is a
                // GsMainLayoutManager; any other manager keeps its own position.
                requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1).apply {
                    if (this.layoutManager is GsMainLayoutManager) {
                        (requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1).layoutManager as GsMainLayoutManager).scrollToPositionWithOffset(
                                gsListPos1,
                                gsListOffset1
                        )
                    }
                }
                (requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                        gsMonthPos,
                        gsMonthOffset
                )
            } else {
                // Saved positions are zeroed as well as scrolled to, so the next matching resume
                // restores the top rather than stale values.
                photoPos = 0
                photoOffset = 0
                gsListPos1 = 0
                gsListOffset1 = 0
                gsMonthPos = 0
                gsMonthOffset = 0
                (requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                        photoPos,
                        photoOffset
                )
                requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1).apply {
                    if (this.layoutManager is GsMainLayoutManager) {
                        (requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1).layoutManager as GsMainLayoutManager).scrollToPositionWithOffset(
                                gsListPos1,
                                gsListOffset1
                        )
                    }
                }
                (requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                        gsMonthPos,
                        gsMonthOffset
                )
            }
        } else {
            // Search results always open at the top; positions saved before the search are
            // discarded.
            photoPos = 0
            photoOffset = 0
            gsListPos1 = 0
            gsListOffset1 = 0
            gsMonthPos = 0
            gsMonthOffset = 0
            (requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                    photoPos,
                    photoOffset
            )
            requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1).apply {
                if (this.layoutManager is GsMainLayoutManager) {
                    (requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1).layoutManager as GsMainLayoutManager).scrollToPositionWithOffset(
                            gsListPos1,
                            gsListOffset1
                    )
                }
            }
            (requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                    gsMonthPos,
                    gsMonthOffset
            )
        }

        // 次回表示時の比較用に現在の件数を記憶しておく
        photoDataListCount = photoDataList.size
        gsDataList1Count = gsDataList1.size
        gsMonthCount = gsMonthList.size
        growsnapFragmentListener?.onFragmentViewCreated()

        // 欲しいタブをアクティブ化する
        requireView().findViewById<ViewPager>(R.id.growsnapMainTagPager).currentItem = currentTagDataPosition
    }

    fun autoUpdateGrowsnap(manualUpdate: Boolean = false) {
        // Any running update is cancelled first, so at most one job from this method runs at a
        // time. The progress indicator is shown only for automatic updates.
        job?.cancel()
        if (!manualUpdate) {
            globalProgress?.show()
        }
        // GlobalScope is not bound to the fragment lifecycle, so onPause cancels the job
        // explicitly.
        job = GlobalScope.launch(
                Dispatchers.IO,
                block = AutoUpdateGrowsnapBlock(this@GrowsnapFragment, manualUpdate)
        )
    }


    override fun onPause() {
        super.onPause()
        // Cancelling here stops an update from carrying on after the fragment leaves the screen.
        // Hiding the progress covers a job that was cancelled before it could hide it.
        job?.cancel()
        globalProgress?.hide()
    }

    /**
     * ソートスピナーの設定を行う
     *
     * @param sortValue 選択状態にする項目の位置
     */
    private fun setGsSortSpinner(sortValue: Int) {
        context?.let { context: Context ->
            val labels = if (tagDataList.first().name == getString(R.string.growsnap_main_tag_shared) && currentTagDataPosition == 0) {
                resources.getStringArray(R.array.growsnap_share_gs_sort)
            } else {
                resources.getStringArray(R.array.growsnap_gs_sort)
            }
            val adapter = MutableLabelSpinnerAdapter(
                    context,
                    R.layout.growsnap_main_spinner_item,
                    labels
            ).also { adapter ->
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            requireView().findViewById<Spinner>(R.id.growsnapMainSortSpinner).adapter = adapter
            requireView().findViewById<Spinner>(R.id.growsnapMainSortSpinner).setSelection(sortValue)
        }
    }

    internal fun preparePhotoAndGsDataList() {
        photoDataList.clear()
        gsDataList1.clear()
        gsMonthList.clear()
        if (!isSearchMode) {
            // The photo list always starts with one fixed entry (type 1 here, type 7 in search
            // mode), so real items begin at index 1.
            photoDataList.add(
                    GrowsnapMainDataSet(
                            type = 1,
                            valid = true
                    )
            )
            // currentTagDataPosition must be a valid index into tagDataList. A null growsnapList
            // leaves only the leading entry.
            val growsnapList = tagDataList[currentTagDataPosition].growsnapList
            growsnapList?.let { growsnapList ->
                growsnapList.forEach { growsnapMainData: GrowsnapMainData ->
                    if (growsnapMainData.valid && growsnapMainData.growsnapListData is GrowsnapListData) {
                        photoDataList.add(
                                GrowsnapMainDataSet(
                                        type = 2,
                                        growsnapData = growsnapMainData,
                                        goFragment = { accountGrowsnapId: Int ->
                                            growsnapFragmentListener?.onReplaceFragment(
                                                    accountGrowsnapId
                                            )
                                        },
                                        valid = true
                                )
                        )
                    }
                }
            }
            createGsDataList(growsnapList = growsnapList)
            createGsMonthList(growsnapList = growsnapList)
        } else {
            photoDataList.add(
                    GrowsnapMainDataSet(
                            type = 7,
                            valid = true
                    )
            )

            // Growsnap系
            val gsDataList = ArrayList<GrowsnapMainData>()
            val tmpAccountListId = GrowsnapApplication.getInstance().accountListId
            val selectGsDataList =
                    if (tmpSortValue == 0) {
                        // A missing app component yields an empty list instead of failing the
                        // search.
                        appComponent()?.growsnapListDao()
                                ?.selectSortByEventDate(tmpAccountListId, searchGrowsnapIdArray)
                    } else {
                        appComponent()?.growsnapListDao()
                                ?.selectSortByUpdateDate(tmpAccountListId, searchGrowsnapIdArray)
                    } ?: emptyList()
            val sharedDataList =
                    if (tmpSortValue == 0) {
                        appComponent()?.sharedGrowsnapDao()
                                ?.selectSortByEventDate(tmpAccountListId, searchGrowsnapIdArray)
                    } else {
                        appComponent()?.sharedGrowsnapDao()
                                ?.selectSortByUpdateDate(tmpAccountListId, searchGrowsnapIdArray)
                    } ?: emptyList()
            // Shared and own entries are merged, then sorted newest first by event date (sort 0)
            // or update date (other values). compareValues treats null as smallest, so with o2
            // before o1 entries without a date go last. sortedWith is stable, so on equal dates
            // shared entries stay ahead of own ones.
            val selectSharedGsDataList = sharedDataList.plus(selectGsDataList)
                    .sortedWith(Comparator<GrowsnapData> { o1, o2 ->
                        if (tmpSortValue == 0) {
                            compareValues(o2?.eventDate, o1?.eventDate)
                        } else {
                            compareValues(o2?.updateDate, o1?.updateDate)
                        }
                    })

            selectSharedGsDataList.forEach { growsnapData ->
                val photoList =
                        appComponent()?.growsnapListPhotoDao()
                                ?.selectByGrowsnapId(growsnapData.accountGrowsnapId)
                                ?: emptyList()
                val tagList =
                        appComponent()?.growsnapListTagDataDao()
                                ?.selectByGrowsnapId(growsnapData.accountGrowsnapId) ?: emptyList()
                // Entries without photos are still kept for the grid and month lists, but marked
                // invalid and left out of the photo list.
                val valid = photoList.isNotEmpty()
                val data = GrowsnapMainData(
                        growsnapData = growsnapData,
                        photoDataList = ArrayList(photoList),
                        tagDataList = ArrayList(tagList),
                        valid = valid
                )
                gsDataList.add(data)
                // Only GrowsnapListData entries go into the photo list; merged entries of other
                // types appear only in the grid and month lists.
                if (valid && growsnapData is GrowsnapListData) {
                    photoDataList.add(
                            GrowsnapMainDataSet(
                                    type = 2,
                                    growsnapData = data,
                                    goFragment = { accountGrowsnapId: Int ->
                                        growsnapFragmentListener?.onReplaceFragment(
                                                accountGrowsnapId
                                        )
                                    },
                                    valid = true
                            )
                    )
                }
            }
            createGsDataList(growsnapList = gsDataList)
            createGsMonthList(growsnapList = gsDataList)
        }

        if (requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView) != null) {
            if (requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView).adapter != null) {
                requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView).adapter?.notifyDataSetChanged()
            }
        }

        if (requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1) != null) {
            // With no grid adapter yet, this returns early, which also skips the month list
            // refresh.
            val adapter = requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1).adapter ?: return
            if (adapter is GrowsnapMainRecyclerViewAdapter) {
                // The adapter is told whether the leftmost tab is selected before it redraws.
                adapter.setFarLeftTab(currentTagDataPosition == 0)
            }
            adapter.notifyDataSetChanged()
        }

        if (requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView) != null) {
            if (requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView).adapter != null) {
                requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView).adapter?.notifyDataSetChanged()
            }
        }
    }

    companion object {
        fun newInstance(): GrowsnapFragment {
            return GrowsnapFragment()
        }

        /**
         * The tag position travels in the arguments bundle under the key "tagPosition".
         */
        fun newInstance(tagPosition: Int): GrowsnapFragment {
            return GrowsnapFragment().also { fragment ->
                Bundle().also { bundle ->
                    bundle.putInt(
                            "tagPosition",
                            tagPosition
                    )
                    fragment.arguments = bundle
                }
            }
        }
    }
}
