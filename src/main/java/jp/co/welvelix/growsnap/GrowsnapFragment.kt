package jp.co.welvelix.growsnap

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import jp.co.welvelix.growsnap.adapter.MutableLabelSpinnerAdapter
import jp.co.welvelix.growsnap.component.GlobalProgress
import jp.co.welvelix.growsnap.db.model.TagData
import jp.co.welvelix.growsnap.layoutmanager.GsMainLayoutManager
import jp.co.welvelix.growsnap.listener.GrowsnapFragmentListener
import kotlinx.coroutines.Job

class GrowsnapFragment : BaseFragmentV4() {

    /**
     * Callback for reporting which child view the contents have scrolled to.
     */
    interface ScrollOnContentsListener {
        fun onScrollView(childeName: String)
    }

    //******************************************************************************************************************
    // 定数
    //******************************************************************************************************************

    companion object {
        const val GROWSNAP_MAIN_CALENDAR_TYPE_DETAIL = 0
        const val GROWSNAP_MAIN_CALENDAR_TYPE_GS_CREATE = 1

        const val GROWSNAP_MAIN_SORT_EVENT_DATE = 0

        const val VIEW_MODE_GS = "gs"
        const val VIEW_MODE_PHOTO = "photo"
        const val VIEW_MODE_MONTH = "month"

        const val BANNER_LOCATION_ORDER_TOP = "order"
        const val BANNER_LOCATION_ORDER_NENGA = "order_nenga"
        const val BANNER_LOCATION_DESIGN = "design"

        //**************************************************************************************************************
        // 新規フラグメント生成
        //**************************************************************************************************************

        fun newInstance(): GrowsnapFragment {
            return GrowsnapFragment()
        }

        /**
         * Only a positive tagPosition is applied in onViewCreated. 0 or less leaves the default
         * tag.
         */
        fun newInstance(tagPosition: Int): GrowsnapFragment {
            val fragment = GrowsnapFragment()
            val bundle = Bundle()
            bundle.putInt("tagPosition", tagPosition)
            fragment.arguments = bundle
            return fragment
        }
    }

    //******************************************************************************************************************
    // パブリック変数
    //******************************************************************************************************************
    val tagDataList = ArrayList<TagData>()
    private var globalProgress: GlobalProgress? = null
    private var growsnapFragmentListener: GrowsnapFragmentListener? = null
    private var photoDataList = ArrayList<GrowsnapMainDataSet>()
    var scrollOnContentsListener: ScrollOnContentsListener? = null

    //******************************************************************************************************************
    // プライベート変数
    //******************************************************************************************************************
    private var gsDataList1 = ArrayList<GrowsnapMainDataSet>()
    private var gsMonthList = ArrayList<GrowsnapMainDataSetList>()

    private var searchGrowsnapIdArray: IntArray? = null
    private var isSearchMode: Boolean = false
    private var currentView: String = VIEW_MODE_GS

    private var photoPos: Int = 0
    private var photoOffset: Int = 0

    private var gsListPos1: Int = 0
    private var gsListOffset1: Int = 0

    private var gsMonthPos: Int = 0
    private var gsMonthOffset: Int = 0

    private var photoDataListCount: Int = 0
    private var gsDataList1Count: Int = 0
    private var gsMonthCount: Int = 0
    private var tmpSortValue: Int = 0

    private var job: Job? = null
    var currentTagDataPosition: Int = 1

    // タグページ切り替え時の処理
    private val tagPageChangeListener = object : ViewPager.OnPageChangeListener {
        // A state of 0 is the idle scroll state, so swipe refresh is enabled only when the pager
        // has settled.
        override fun onPageScrollStateChanged(state: Int) {
            // ページのスクロール中はスワイプ更新を無効にする
            requireView().findViewById<SwipeRefreshLayout>(R.id.growsnapMainSwipeRefreshLayout).isEnabled = state == 0
        }

        override fun onPageSelected(position: Int) {
            // While searching, page changes are ignored, so the tag position and lists keep their
            // search-time values.
            if (isSearchMode) {
                return
            }
            // This must be read before currentTagDataPosition is overwritten on the next line, or
            // it would always be false.
            val isTagChanged = currentTagDataPosition != position
            currentTagDataPosition = position
            preparePhotoAndGsDataList()
            // A fresh GsMainLayoutManager is set on every page selection, which drops any scroll
            // position the old manager held.
            requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1).layoutManager = GsMainLayoutManager()

            (activity as? MainActivity)?.setTagPosition(currentTagDataPosition)

            val uploadTabView = requireView().findViewById<LinearLayout>(R.id.growsnapMainUploadTabView)
            // first() throws when tagDataList is empty, so the tag list must be filled before any
            // page is selected. Position 0 counts as the shared tag only when the first tag's name
            // matches the shared-tag string.
            if (tagDataList.first().name == getString(R.string.growsnap_main_tag_shared)) {
                if (currentTagDataPosition == 0) {
                    // 共有タグでは写真表示から一覧表示に戻す
                    if (currentView == VIEW_MODE_PHOTO) {
                        currentView = VIEW_MODE_GS
                        activeListViewChanger(currentView)
                    }
                    uploadTabView.visibility = View.INVISIBLE
                } else {
                    uploadTabView.visibility = View.VISIBLE
                }
                uploadTabView.visibility = if (currentTagDataPosition != 0) View.VISIBLE else View.INVISIBLE
            } else {
                uploadTabView.visibility = View.VISIBLE
            }

            if (isTagChanged) {
                // ソートのラベルをタグに合わせて変更
                val adapter = requireView().findViewById<Spinner>(R.id.growsnapMainSortSpinner).adapter
                if (adapter is MutableLabelSpinnerAdapter) {
                    // Only entry 1 of the sort labels is swapped. Tag 0 takes it from the shared
                    // sort array, and every other tag from the normal one.
                    val label = if (currentTagDataPosition == 0) {
                        resources.getStringArray(R.array.growsnap_share_gs_sort)[1]
                    } else {
                        resources.getStringArray(R.array.growsnap_gs_sort)[1]
                    }
                    adapter.setLabel(1, label)
                    adapter.notifyDataSetChanged()
                }

                // スクロール位置をリセット
                photoPos = 0
                photoOffset = 0
                gsListPos1 = 0
                gsListOffset1 = 0
                (requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView).layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset(photoPos, photoOffset)
                val gsRecyclerView = requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1)
                // The cast is guarded because the layout manager is swapped at runtime.
                if (gsRecyclerView.layoutManager is GsMainLayoutManager) {
                    (gsRecyclerView.layoutManager as GsMainLayoutManager)
                        .scrollToPositionWithOffset(gsListPos1, gsListOffset1)
                }
                (requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView).layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset(gsMonthPos, gsMonthOffset)
                changeListView()
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }
    }

    //******************************************************************************************************************
    // 画面回転時保持データを登録
    //******************************************************************************************************************
    override fun onSaveInstanceState(outState: Bundle) {
        // Keys written here must match those read in restoreInstanceState.
        super.onSaveInstanceState(outState)

        // searchGrowsnapIdArray may be null, and it comes back as null on restore.
        outState.putIntArray("searchGrowsnapIdArray", searchGrowsnapIdArray)
        outState.putBoolean("isSearchMode", isSearchMode)
        outState.putInt("currentTagDataPosition", currentTagDataPosition)

        outState.putString("currentView", currentView)

        outState.putInt("photoPos", photoPos)
        outState.putInt("photoOffset", photoOffset)

        outState.putInt("gsListPos1", gsListPos1)
        outState.putInt("gsListOffset1", gsListOffset1)

        outState.putInt("gsMonthPos", gsMonthPos)
        outState.putInt("gsMonthOffset", gsMonthOffset)

        outState.putInt("photoDataListCount", photoDataListCount)
        outState.putInt("gsDataList1Count", gsDataList1Count)
        outState.putInt("gsMonthCount", gsMonthCount)
        outState.putInt("tmpSortValue", tmpSortValue)
    }

    //******************************************************************************************************************
    // 画面回転時保持データから一時変数に復元
    //******************************************************************************************************************

    private fun restoreInstanceState(savedInstanceState: Bundle) {

        searchGrowsnapIdArray = savedInstanceState.getIntArray("searchGrowsnapIdArray")
        isSearchMode = savedInstanceState.getBoolean("isSearchMode")
        // The default of 1 matches the field's initial value.
        currentTagDataPosition =
            savedInstanceState.getInt("currentTagDataPosition", 1)

        // If the key is absent, the current value is kept.
        currentView = savedInstanceState.getString("currentView", currentView)


        photoPos = savedInstanceState.getInt("photoPos", 0)
        photoOffset = savedInstanceState.getInt("photoOffset", 0)

        gsListPos1 = savedInstanceState.getInt("gsListPos1", 0)
        gsListOffset1 = savedInstanceState.getInt("gsListOffset1", 0)

        gsMonthPos = savedInstanceState.getInt("gsMonthPos", 0)
        gsMonthOffset = savedInstanceState.getInt("gsMonthOffset", 0)

        photoDataListCount = savedInstanceState.getInt("photoDataListCount", 0)
        gsDataList1Count = savedInstanceState.getInt("gsDataList1Count", 0)
        gsMonthCount = savedInstanceState.getInt("gsMonthCount", 0)
        tmpSortValue = savedInstanceState.getInt("tmpSortValue", 0)

    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
    }

    //******************************************************************************************************************
    // onViewCreated
    //******************************************************************************************************************

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The default of -1 and the check below mean that only a positive tagPosition replaces the
        // initial value of 1. Neither 0 nor a missing argument does.
        val position = arguments?.getInt("tagPosition", -1)
        if (position != null) {
            if (position > 0) {
                currentTagDataPosition = position
            }
        }

        // This runs after the argument check, so saved state wins over the tagPosition argument
        // when both are present.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState)
        }


        setPhotoRecyclerEvent()
        setGrowsnapRecyclerEvent()
        setMonthGrowsnapRecyclerEvent()

        // The handler reads currentTagDataPosition and isSearchMode, which have already been
        // restored above.
        requireView().findViewById<ViewPager>(R.id.growsnapMainTagPager).addOnPageChangeListener(tagPageChangeListener)


        setFastScroll()


        setSwipeRefresh()

val spinner: Spinner = requireView().findViewById(R.id.growsnapMainSortSpinner)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

            // Falls back to 0, the event-date sort, when parent is null.
            tmpSortValue = parent?.selectedItemPosition ?: 0

            // Tag data is refreshed and the sort is set on the photo adapter before the lists are
            // rebuilt, so the rebuilt lists use the new order.
            setTagListData()
            val photoRecyclerView =  requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView)
            (photoRecyclerView.adapter as GrowsnapPhotoRecyclerViewAdapter).setSort(tmpSortValue)

            /* swapping the list */
            preparePhotoAndGsDataList()
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {

        }
    }

    requireView().findViewById<Button>(R.id.sharedGsEmptyRegisterButton).setOnClickListener(object :
        View.OnClickListener {
        override fun onClick(view: View?) {

            // Does nothing while no listener is set.
            growsnapFragmentListener?.onTransitionShareSetting()
        }
    })

    }

 }
