/*
 * Drives the home screen's snapshot browser. It reads tags and snapshots from the local DAOs and
 * turns them into three row lists: an upload/photo list, a thumbnail grid and a month-grouped
 * grid. For the selected tag page and tab it shows at most one of these, plus a header with
 * today's date, a campaign banner, the previous calendar order, recommended snapshots and an event
 * prompt. onResume rebuilds everything in a fixed order: setTagListData fills tagDataList, the
 * pager and sort spinner are built from it, and preparePhotoAndGsDataList refills photoDataList,
 * gsDataList1 and gsMonthList. The three RecyclerViews then get adapters that keep references to
 * those same list instances, so tag swipes, sort changes and tab taps only refill the lists in
 * place, notify the adapters and call changeListView. Scroll positions, tag index, view mode, sort
 * and search ids live in fields that are saved in onSaveInstanceState and restored before the
 * lists are rebuilt.
 */
package jp.co.welvelix.growsnap

import android.content.Context
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.appsflyer.AppsFlyerLib
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import java.io.InputStream
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import jp.co.welvelix.growsnap.adapter.MutableLabelSpinnerAdapter
import jp.co.welvelix.growsnap.common.AsyncDrawable
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.GrowsnapListImageLoaderTask
import jp.co.welvelix.growsnap.common.ImageLoaderTask
import jp.co.welvelix.growsnap.common.ListenerAsyncDrawable
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.existsLocalFile
import jp.co.welvelix.growsnap.common.getAgeYearMonth
import jp.co.welvelix.growsnap.common.getFile
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.common.localThreadPool
import jp.co.welvelix.growsnap.common.s3AcessThreadPool
import jp.co.welvelix.growsnap.component.GlobalProgress
import jp.co.welvelix.growsnap.component.RecyclerFastScroller
import jp.co.welvelix.growsnap.component.RoundRectImageView
import jp.co.welvelix.growsnap.component.SquareImageView
import jp.co.welvelix.growsnap.db.model.GrowsnapData
import jp.co.welvelix.growsnap.db.model.GrowsnapListData
import jp.co.welvelix.growsnap.db.model.GrowsnapMainData
import jp.co.welvelix.growsnap.db.model.SharedGrowsnapData
import jp.co.welvelix.growsnap.db.model.TagData
import jp.co.welvelix.growsnap.layoutmanager.GsMainLayoutManager
import jp.co.welvelix.growsnap.listener.GrowsnapFragmentListener
import jp.co.welvelix.growsnap.listener.GrowsnapListListener
import jp.co.welvelix.growsnap.utils.SharedPrefUtil
import jp.co.welvelix.growsnap.utils.appComponent
import jp.co.welvelix.growsnap.utils.formatMMDD
import jp.co.welvelix.growsnap.utils.getRequestOptions
import jp.co.welvelix.growsnap.utils.loadUrlOnFragment
import kotlin.comparisons.compareValues
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.min
import kotlinx.android.synthetic.main.fragment_growsnap.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Hosts that implement GrowsnapFragmentListener receive every navigation request. Search mode
 * starts from a searchGrowsnapIdArray argument, settingSearch or search. In that mode the tag
 * pager is hidden and the lists are built from the given ids instead of the selected tag.
 */
class GrowsnapFragment : BaseFragmentV4() {

    interface ScrollOnContentsListener {
        fun onScrollView(childeName: String?)
    }

    //******************************************************************************************************************
    // 定数
    //******************************************************************************************************************

    companion object {
        /**
         * The value 1 of GROWSNAP_MAIN_CALENDAR_TYPE_GS_CREATE is the same number that
         * setNoGSEventView passes literally to onCalendarClick.
         */
        const val GROWSNAP_MAIN_CALENDAR_TYPE_DETAIL = 0
        const val GROWSNAP_MAIN_CALENDAR_TYPE_GS_CREATE = 1

        /**
         * tmpSortValue uses 0 for event-date order. Any other value selects update-date order, or
         * shared-date order for the shared tag in setTagListData.
         */
        const val GROWSNAP_MAIN_SORT_EVENT_DATE = 0

        /**
         * These strings equal the literals compared in changeListView and passed by
         * setTabClickListener, so a change here must be mirrored in those literals.
         */
        const val VIEW_MODE_GS = "gs"
        const val VIEW_MODE_PHOTO = "photo"
        const val VIEW_MODE_MONTH = "month"

        const val BANNER_LOCATION_ORDER_TOP = "order"
        const val BANNER_LOCATION_ORDER_NENGA = "order_nenga"
        const val BANNER_LOCATION_DESIGN = "design"

        /**
         * Its value is the same key that onViewCreated reads with a literal string.
         */
        private const val ARGS_FILD_ID = "tagPosition"

        //**************************************************************************************************************
        // 新規フラグメント生成
        //**************************************************************************************************************

        fun newInstance(): GrowsnapFragment {
            return GrowsnapFragment()
        }

        /**
         * The position only takes effect in onViewCreated when it is greater than 0; 0 leaves the
         * default tag index 1. A saved instance state overrides it afterwards.
         */
        fun newInstance(tagPosition: Int): GrowsnapFragment {
            val fragment = GrowsnapFragment()
            val bundle = Bundle().apply {
                putInt(ARGS_FILD_ID, tagPosition)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    //******************************************************************************************************************
    // パブリック変数
    //******************************************************************************************************************
    val tagDataList = ArrayList<TagData>()
    /**
     * Created in onCreate when a context is present. autoUpdateGrowsnap shows it for automatic
     * updates, and onPause hides it.
     */
    internal var globalProgress: GlobalProgress? = null
    // アタッチ先のリスナー
    internal var growsnapFragmentListener: GrowsnapFragmentListener? = null
    /**
     * Rows of the photo RecyclerView: one header row (type 1, or 7 in search mode) followed by
     * type 2 upload rows. The adapter holds this instance, so the list is cleared and refilled in
     * place and never reassigned.
     */
    internal var photoDataList = ArrayList<GrowsnapMainDataSet>()
    var scrollOnContentsListener: ScrollOnContentsListener? = null

    //******************************************************************************************************************
    // プライベート変数
    //******************************************************************************************************************
    private var gsDataList1 = ArrayList<GrowsnapMainDataSet>()
    /**
     * gsDataList1 holds one type 3 cell per snapshot for the grid, and gsMonthList holds one group
     * per year and month for the month view. Like photoDataList, both are refilled in place
     * because their adapters keep the same instances.
     */
    private var gsMonthList = ArrayList<GrowsnapMainDataSetList>()

    /**
     * Ids that restrict the lists in search mode. It is saved and restored across recreation with
     * the other state.
     */
    private var searchGrowsnapIdArray: IntArray? = null
    /**
     * True whenever searchGrowsnapIdArray is non-null, including an empty array, which
     * changeListView shows as the search empty view.
     */
    private var isSearchMode: Boolean = false
    // 表示中のリスト(photo:アップロード gs:グロースナップ month:月単位)
    private var currentView: String = VIEW_MODE_GS

    //recyclerviewの表示位置情報
    private var photoPos: Int = 0
    /**
     * Each list keeps a position/offset pair: the first visible adapter position and that child's
     * top minus the RecyclerView's top padding. The scroll listeners record them, and
     * scrollToPositionWithOffset feeds them back.
     */
    private var photoOffset: Int = 0

    private var gsListPos1: Int = 0
    private var gsListOffset1: Int = 0

    private var gsMonthPos: Int = 0
    private var gsMonthOffset: Int = 0

    /**
     * Row counts from the previous onResume. If all three still match the rebuilt lists, the
     * stored scroll positions are reused; otherwise every list scrolls back to the start.
     */
    private var photoDataListCount: Int = 0
    private var gsDataList1Count: Int = 0
    private var gsMonthCount: Int = 0
    /**
     * Selected sort spinner position. createGsMonthList also reads it to choose which date groups
     * the month view.
     */
    private var tmpSortValue: Int = 0

    /**
     * Handle of the running update coroutine. Each autoUpdateGrowsnap call replaces it, and
     * onPause cancels it.
     */
    private var job: Job? = null
    /**
     * Index into tagDataList. setTagListData always puts the shared tag at 0 and the all-snapshots
     * tag at 1, so the default 1 opens the all tag.
     */
    var currentTagDataPosition: Int = 1

    // タグページ切り替え時の処理
    private val tagPageChangeListener = object : ViewPager.OnPageChangeListener {
        // ViewPager reports 0 for the idle state, so swipe-to-refresh is disabled while a tag page
        // is dragged or settling. This keeps a horizontal swipe from also starting a refresh.
        override fun onPageScrollStateChanged(state: Int) {
            // ページのスクロール中はスワイプ更新を無効にする
            requireView().findViewById<SwipeRefreshLayout>(R.id.growsnapMainSwipeRefreshLayout).isEnabled = state == 0
        }

        // Runs for each page selection, including one caused by onResume setting currentItem.
        // position indexes tagDataList, which the pager adapter was built from.
        override fun onPageSelected(position: Int) {
            // In search mode the pager is hidden and the lists come from the search ids, so page
            // changes are ignored.
            if (isSearchMode) {
                return
            }
            // Computed before currentTagDataPosition is overwritten. Reselecting the same page
            // therefore skips the label update, scroll reset and changeListView below.
            val isTagChanged = currentTagDataPosition != position
            currentTagDataPosition = position
            // Refills the three lists for the new tag and notifies their adapters. A new
            // GsMainLayoutManager then replaces the grid's layout manager, so no layout state
            // carries over from the previous tag.
            preparePhotoAndGsDataList()
            requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1).layoutManager = GsMainLayoutManager()

            (activity as? MainActivity)?.tagPosition = currentTagDataPosition

            val uploadTabView = requireView().findViewById<LinearLayout>(R.id.growsnapMainUploadTabView)
            // setTagListData always inserts the shared tag first, so this branch normally runs. On
            // index 0 the photo tab is hidden and a photo view falls back to the grid, because the
            // shared tag offers no upload list.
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
                    // Only item 1 of the sort arrays differs between the shared tag and the
                    // others, so just that label is replaced and the spinner redrawn.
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
                if (gsRecyclerView.layoutManager is GsMainLayoutManager) {
                    (gsRecyclerView.layoutManager as GsMainLayoutManager)
                        .scrollToPositionWithOffset(gsListPos1, gsListOffset1)
                }
                (requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView).layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset(gsMonthPos, gsMonthOffset)
                // Visibility is recomputed only when the tag changed; a reselection keeps the
                // views as they are.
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
        // Every key written here must match the key read in restoreInstanceState; a renamed key
        // silently restores the default.
        super.onSaveInstanceState(outState)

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

        // Called from onViewCreated after the tagPosition argument has been applied, so saved
        // values win over the argument.
        searchGrowsnapIdArray = savedInstanceState.getIntArray("searchGrowsnapIdArray")
        isSearchMode = savedInstanceState.getBoolean("isSearchMode")
        // The defaults match the field initialisers: tag 1, and zero for positions, offsets,
        // counts and sort.
        currentTagDataPosition =
            savedInstanceState.getInt("currentTagDataPosition", 1)

        // Falls back to the current value when the key is absent.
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


        // getInt returns -1 when the key is missing, so only an explicit positive index replaces
        // the default. Null arguments skip this step entirely.
        val position = arguments?.getInt("tagPosition", -1)
        if (position != null) {
            if (position > 0) {
                currentTagDataPosition = position
            }
        }

        // Restoring after the argument lets a recreated fragment return to the tag it was last on,
        // not the one it was created with.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState)
        }


        // Scroll, page, refresh and spinner listeners are attached once per view here. The
        // adapters and layout managers they query are installed later, in onResume.
        setPhotoRecyclerEvent()
        setGrowsnapRecyclerEvent()
        setMonthGrowsnapRecyclerEvent()

        requireView().findViewById<ViewPager>(R.id.growsnapMainTagPager).addOnPageChangeListener(tagPageChangeListener)


        setFastScroll()


        setSwipeRefresh()

// Each sort change rebuilds the tag data in the new order, passes the order to the photo adapter's
// date label and refills the lists.
val spinner: Spinner = requireView().findViewById(R.id.growsnapMainSortSpinner)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

            // Falls back to 0, event-date order, when the parent is null.
            tmpSortValue = parent?.selectedItemPosition ?: 0

            // setTagListData must run first, because preparePhotoAndGsDataList reads
            // tagDataList[currentTagDataPosition].growsnapList.
            setTagListData()
            val photoRecyclerView =  requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView)
            (photoRecyclerView.adapter as? GrowsnapPhotoRecyclerViewAdapter)?.setSort(tmpSortValue)

            /* swapping the list */
            preparePhotoAndGsDataList()
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {

        }
    }

    // The register button inside the shared-tag empty view asks the host to open the sharing
    // settings.
    requireView().findViewById<Button>(R.id.sharedGsEmptyRegisterButton).setOnClickListener(object :
        View.OnClickListener {
        override fun onClick(view: View?) {

            growsnapFragmentListener?.onTransitionShareSetting()
        }
    })

    }


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The listener is set only when the host implements the interface; otherwise the safe
        // calls skip every callback in this class.
        if (context is GrowsnapFragmentListener) {
            growsnapFragmentListener = context
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Search ids passed as an argument put the fragment into search mode from the first
        // onResume.
        searchGrowsnapIdArray = arguments?.getIntArray("searchGrowsnapIdArray")
        isSearchMode = searchGrowsnapIdArray != null


        // Gives job a value before the first autoUpdateGrowsnap call, which cancels and replaces
        // it.
        job = Job()

        context?.let { globalProgress = GlobalProgress(it) }

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_growsnap, container, false)
    }

    /**
     * Rebuilds the whole screen on each resume, and search() calls it directly too. The order
     * matters: tag data comes before the pager and spinner, lists before the adapters that wrap
     * them, and adapters before scroll restoration. currentItem is set last, once the views
     * onPageSelected touches are ready.
     */
    override fun onResume() {
        super.onResume()
        // The host is told first that search results are about to be shown.
        if (this.isSearchMode) {
            growsnapFragmentListener?.onSearchGrowsnapListReady()
        }
        // Queries every tag's snapshots, photos and tags through the DAOs. tagDataList is
        // non-empty afterwards, which the first() call in setGsSortSpinner relies on.
        setTagListData()
        requireView().findViewById<ViewPager>(R.id.growsnapMainTagPager).adapter =
                TagPagerAdapter(tagDataList)

        // Both branches select the stored sort position, so a sort chosen before recreation stays
        // selected.
        if (tmpSortValue != 0) {
            setGsSortSpinner(tmpSortValue)
        } else {
            setGsSortSpinner(0)
        }

        // Fills the lists before any adapter exists. The adapter null check in
        // preparePhotoAndGsDataList then returns early, and the adapters created next pick up the
        // filled lists.
        preparePhotoAndGsDataList()

        // Each list keeps up to three detached item views ready for reuse before recycling them.
        createRecyclerViews()

        // New adapters and layout managers are created on every resume, which is why scroll
        // positions are reapplied below.
        setAdapterPhotoListView()
        setAdapterGsMonthListView()
        setAdapterGsListView()

        // Fills the header: date, banner, previous order calendar, recommendations and event
        // prompt.
        setCalendarRecomend()

        // Applies the stored view mode and calls changeListView to show the matching list or empty
        // view.
        activeListViewChanger(viewMode = currentView)
        setTabClickListener()

        // 件数に変化がなければ記憶したスクロールポジションを復元し、変化があれば先頭に戻す
        if (!this.isSearchMode) {
            // Example: photoDataList had 12 rows before and has 13 now, so the counts differ and
            // all three lists start from the top. Equal counts reapply the remembered positions.
            if (!this.isSearchMode && photoDataListCount == photoDataList.size && gsDataList1Count == gsDataList1.size && gsMonthCount == gsMonthList.size) {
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
            } else {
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
            // Search results always start from the top of each list.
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
        // The host is notified only after the lists, adapters and scroll positions are in place.
        growsnapFragmentListener?.onFragmentViewCreated()

        // 欲しいタブをアクティブ化する
        requireView().findViewById<ViewPager>(R.id.growsnapMainTagPager).currentItem = currentTagDataPosition
    }


    override fun onPause() {
        super.onPause()
        // Coroutine cancellation is cooperative, so runAutoUpdate stops only at its next
        // suspension point or cancellation check.
        job?.cancel()
        globalProgress?.hide()
    }


    override fun onDetach() {
        super.onDetach()

        growsnapFragmentListener = null
    }

    /**
     * manualUpdate is true for swipe-to-refresh, which has its own spinner, so the global progress
     * overlay is shown only for automatic updates. Any previous job is cancelled first, so the
     * field tracks a single update at a time.
     */
    fun autoUpdateGrowsnap(manualUpdate: Boolean = false) {
        job?.cancel()
        if (!manualUpdate) {
            globalProgress?.show()
        }
        // runAutoUpdate runs on the IO dispatcher, off the main thread.
        job = GlobalScope.launch(Dispatchers.IO) {
                runAutoUpdate(manualUpdate)
        }
    }

    /**
     * ソートスピナーの設定を行う
     *
     * @param sortValue 選択状態にする項目の位置
     */
    private fun setGsSortSpinner(sortValue: Int) {
        // Skipped when the fragment has no context. Each call builds a new adapter with the
        // current tag's labels: the shared-tag array when index 0 is the shared tag, the general
        // array otherwise.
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
            // sortValue must be a valid index into the chosen label array.
            requireView().findViewById<Spinner>(R.id.growsnapMainSortSpinner).setSelection(sortValue)
        }
    }

    /**
     * Rebuilds the three row lists from the current tag in normal mode, or from a fresh DAO query
     * over searchGrowsnapIdArray in search mode. It then notifies whichever adapters are already
     * installed.
     */
    internal fun preparePhotoAndGsDataList() {
        photoDataList.clear()
        gsDataList1.clear()
        gsMonthList.clear()
        if (!isSearchMode) {
            // Type 1 is the header spacer, which the photo adapter creates as an empty
            // LinearLayout.
            photoDataList.add(
                    GrowsnapMainDataSet(
                            dataType = 1,
                            valid = true
                    )
            )
            val growsnapList = tagDataList[currentTagDataPosition].growsnapList
            growsnapList?.let { growsnapList ->
                growsnapList.forEach { growsnapMainData: GrowsnapMainData ->
                    if (growsnapMainData.valid && growsnapMainData.growsnapListData is GrowsnapListData) {
                        photoDataList.add(
                                GrowsnapMainDataSet(
                                        dataType = 2,
                                        growsnapData = growsnapMainData,
                                        replaceFragment = { accountGrowsnapId: Int ->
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
            // Both builders get the full list, invalid items included. Each cell carries its valid
            // flag, so a tap on a snapshot without photos shows a warning instead of opening it.
            createGsDataList(growsnapList = growsnapList)
            createGsMonthList(growsnapList = growsnapList)
        } else {
            // Type 7 is the search header, which the photo adapter treats like type 1.
            photoDataList.add(
                    GrowsnapMainDataSet(
                            dataType = 7,
                            valid = true
                    )
            )

            // Growsnap系
            val gsDataList = ArrayList<GrowsnapMainData>()
            val tmpAccountListId = GrowsnapApplication.getInstance().accountListId
            val selectGsDataList =
                    if (tmpSortValue == 0) {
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
            // Shared and own results are merged and re-sorted newest first by the chosen date.
            // compareValues orders null before any date, so with the arguments swapped, rows with
            // a null date end up last.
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
                // A snapshot counts as valid only when it has at least one photo.
                val valid = photoList.isNotEmpty()
                val data = GrowsnapMainData(
                        growsnapListData = growsnapData,
                        growsnapListPhotoData = ArrayList(photoList),
                        growsnapListTagData = ArrayList(tagList),
                        valid = valid
                )
                gsDataList.add(data)
                if (valid && growsnapData is GrowsnapListData) {
                    photoDataList.add(
                            GrowsnapMainDataSet(
                                    dataType = 2,
                                    growsnapData = data,
                                    replaceFragment = { accountGrowsnapId: Int ->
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
            // If the grid has no adapter yet, as on the first pass in onResume, the method returns
            // here and the month list is not notified either. Both adapters are created afterwards
            // over the filled lists.
            val adapter = requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1).adapter ?: return
            if (adapter is GrowsnapMainRecyclerViewAdapter) {
                // Tells the grid whether it is on tag 0, where it hides the shared-from icon.
                adapter.isFarLeftTab = currentTagDataPosition == 0
            }
            adapter.notifyDataSetChanged()
        }

        if (requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView) != null) {
            if (requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView).adapter != null) {
                requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView).adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Shows at most one list view or empty view for the current tag and view mode. Every candidate
     * is hidden first, then the when blocks pick one; a null growsnapList matches no branch and
     * leaves everything hidden. Emptiness is judged on the current tag's growsnapList in both
     * modes.
     */
    fun changeListView() {
        val growsnapList = tagDataList[currentTagDataPosition].growsnapList
        // Number of friend shares for the account, 0 without a context. On the shared tag, a
        // positive count hides the empty view's picture and register button.
        val sharedCount = context?.let {
            val prefs = SharedPrefUtil(it)
            prefs.getFriendShareCount(GrowsnapApplication.instance.accountListId)
        } ?: 0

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

            // With a missing or empty id array, the header is hidden too and only the search empty
            // view is shown.
            if (searchGrowsnapIdArray == null || searchGrowsnapIdArray!!.isEmpty()) {
                requireView().findViewById<AppBarLayout>(R.id.growsnapMainHeader).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.growsnapMainRecyclerSearchGsEmptyView).visibility = View.VISIBLE
                return
            }

            requireView().findViewById<AppBarLayout>(R.id.growsnapMainHeader).visibility = View.VISIBLE
            // In search mode the header stays visible but its user section is hidden.
            requireView().findViewById<ConstraintLayout>(R.id.growsnapMainUserHeader).visibility = View.GONE

            when {
                currentView == "photo" && !growsnapList.isNullOrEmpty() ->
                    requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView).visibility = View.VISIBLE
                currentView == "photo" && growsnapList != null && growsnapList.isEmpty() ->
                    requireView().findViewById<LinearLayout>(R.id.growsnapMainRecyclerPhotoEmptyView).visibility = View.VISIBLE
            }

            when {
                currentView == "gs" && !growsnapList.isNullOrEmpty() ->
                    requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1).visibility = View.VISIBLE
                // On tag 0 the shared empty view is used instead of the general one. For example,
                // sharedCount 0 shows its picture and register button, while sharedCount 2 hides
                // both and leaves the rest of that view.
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
     * Wraps each snapshot as a type 3 cell, the value of
     * GrowsnapMainRecyclerViewAdapter.TYPE_ITEM_COMPLETE. The cells are appended to gsDataList1
     * without clearing it; the caller clears the list beforehand.
     */
    private fun createGsDataList(growsnapList: List<GrowsnapMainData>?) {
        val tempList = mutableListOf<GrowsnapMainDataSet>()
        growsnapList?.forEach { data ->
            tempList.add(
                GrowsnapMainDataSet(
                    3,
                    data,
                    replaceFragment = { growsnapId -> growsnapFragmentListener?.onReplaceFragment(growsnapId) },
                    valid = data.valid
                )
            )
        }
        gsDataList1.addAll(tempList)
    }

    /**
     * Groups consecutive snapshots by the year and month of the sort date, so the input must
     * already be sorted by that date or one month can split into several groups. Example with
     * event-date sort, months 3, 3 and 2 of one year, then 12 of the year before: the groups are
     * (year, 3) with two cells, (year, 2) with one and (previous year, 12) with one.
     */
    private fun createGsMonthList(growsnapList: List<GrowsnapMainData>?) {
        val dataSetList = ArrayList<GrowsnapMainDataSet>()

        // Starting at 0 makes the first item register as a change. Its flush is skipped because
        // dataSetList is still empty.
        var prevYear = 0
        var prevMonth = 0

        // カレンダー情報作成
        val cal = Calendar.getInstance()

        growsnapList?.forEach {

            it.let {main->
                // 0: イベント日順、それ以外: 更新日順
                when(tmpSortValue){
                    // Same rule as tmpSortValue elsewhere: 0 groups by event date, anything else
                    // by update date.
                    0 -> { cal.time = main.growsnapListData.eventDate }
                    else -> { cal.time = main.growsnapListData.updateDate }
                }

                // 前年・前月と比較して、一覧リストを生成・追加するフラグ更新
                // 月が変わったらヘッダーを重ねる
                if (prevYear != cal.get(Calendar.YEAR)) {
                    // A year change flushes the running group under the previous year and month,
                    // then clears it. The month check right after therefore finds nothing to
                    // flush, even though the month usually differs too.
                    if (dataSetList.size > 0) {
                        val dataSetListTmp = ArrayList<GrowsnapMainDataSet>(dataSetList)
                        gsMonthList.add(GrowsnapMainDataSetList(1, prevYear, prevMonth, dataSetListTmp))
                    }
                    dataSetList.clear()
                    prevYear = cal.get(Calendar.YEAR)
                }
                // Calendar.MONTH is zero-based, hence the +1. Comparing only the month still works
                // across years, because a year change has already emptied the group.
                if (prevMonth != cal.get(Calendar.MONTH) + 1) {
                    if (dataSetList.size > 0) {
                        val dataSetListTmp = ArrayList<GrowsnapMainDataSet>(dataSetList)
                        gsMonthList.add(GrowsnapMainDataSetList(1, prevYear, prevMonth, dataSetListTmp))
                    }
                    dataSetList.clear()
                    prevMonth = cal.get(Calendar.MONTH) + 1
                }

                dataSetList.add(GrowsnapMainDataSet(dataType = 3, growsnapData =  it, replaceFragment = {growsnapId ->
                    growsnapFragmentListener?.onReplaceFragment(growsnapId)
                }, valid = main.valid))
            }
        }

        // Flushes the last open group, which the loop itself never closes.
        if (dataSetList.size > 0) {
            val dataSetListTmp = ArrayList<GrowsnapMainDataSet>(dataSetList)
            gsMonthList.add(GrowsnapMainDataSetList(1, prevYear, prevMonth, dataSetListTmp))
        }
    }

    // タグリスト作成
    internal fun setTagListData(){
        // Rebuilds tagDataList from scratch: the shared tag, the all tag, tags with childrenFlg 1,
        // then tags of type 2. Each tag is loaded with its snapshots, and each snapshot with its
        // photos and tags, synchronously through the DAOs.
        tagDataList.clear()
        var growsnapList: List<GrowsnapData>? = null

        val accountListId = GrowsnapApplication.instance.user.accountListId

        val tempTagDataList = appComponent()?.tagDao()?.selectAll(accountListId) ?: emptyList()

        // The shared and all tags are built here rather than read from the database, and they
        // always take indices 0 and 1.
        val baseTagList: MutableList<TagData> = mutableListOf()
        val sharedTag = TagData()
        sharedTag.name = resources.getString(R.string.growsnap_main_tag_shared)
        baseTagList.add(sharedTag)
        val allTag = TagData()
        allTag.name = resources.getString(R.string.growsnap_main_tag_all)
        baseTagList.add(allTag)

        // A tag matching both filters is added twice, once from each filter.
        baseTagList.addAll(tempTagDataList.filter { it.childrenFlg == 1 })
        baseTagList.addAll(tempTagDataList.filter { it.type == 2 })

        tagDataList.let { list ->
            baseTagList.forEach {

                // Every rebuild assigns each tag a fresh random image number from 1 to 5.
                it.let { tagData ->

                    tagData.unselectedImageNumber = Random().nextInt(5) + 1

                    // The shared tag is recognised by its name, so a stored tag with the same name
                    // as that string resource would take this branch.
                    if (tagData.name == resources.getString(R.string.growsnap_main_tag_shared)) {
                        growsnapList =
                            when (tmpSortValue) {
                                0 -> {
                                    appComponent()?.sharedGrowsnapDao()
                                        ?.selectSortByEventDate(accountListId)
                                }
                                else -> {
                                    appComponent()?.sharedGrowsnapDao()
                                        ?.selectSortBySharedDate(accountListId)
                                }
                            }
                    } else {
                        // A negative accountTagId takes this branch. It merges shared and own
                        // snapshots and sorts them newest first by the sort date.
                        if (tagData.accountTagId < 0) { // 全てのグロースナップ
                            growsnapList = when (tmpSortValue) {
                                0 -> {
                                    ((appComponent()?.sharedGrowsnapDao()?.selectSortByEventDate(accountListId) ?: emptyList()) + (appComponent()?.growsnapListDao()?.selectSortByEventDate(accountListId) ?: emptyList())).sortedByDescending { it.eventDate }
                                }
                                else -> {
                                    ((appComponent()?.sharedGrowsnapDao()?.selectSortByUpdateDate(accountListId) ?: emptyList()) + (appComponent()?.growsnapListDao()?.selectSortByUpdateDate(accountListId) ?: emptyList())).sortedByDescending { it.updateDate }
                                }
                            }
                        } else {
                            // Other tags read only their own snapshots linked to that tag id.
                            growsnapList =
                                when (tmpSortValue) {
                                    0 -> {
                                        appComponent()?.growsnapListDao()
                                            ?.selectByTagIdSortByEventDate(
                                                accountListId,
                                                tagData.accountTagId
                                            )
                                    }
                                    else -> {
                                        appComponent()?.growsnapListDao()
                                            ?.selectByTagIdSortByUpdateDate(
                                                accountListId,
                                                tagData.accountTagId
                                            )
                                    }
                                }
                        }
                    }

                    // growsnapList is declared outside the loop, but every branch above reassigns
                    // it, so no tag inherits the previous tag's result.
                    val tempGrowsnapList = ArrayList<GrowsnapMainData>()
                    growsnapList?.forEach {

                        it.let {g->
                            val photoList = appComponent()?.growsnapListPhotoDao()?.selectByGrowsnapId(g.accountGrowsnapId)  ?: emptyList()
                            val growsnapTagList = appComponent()?.growsnapListTagDataDao()?.selectByGrowsnapId(g.accountGrowsnapId) ?: emptyList()

                            // valid is true only when the snapshot has photos, the same rule as in
                            // search mode.
                            tempGrowsnapList.add(
                                GrowsnapMainData(g, photoList, growsnapTagList,
                                    (photoList.isNotEmpty())
                                )
                            )
                        }
                    }
                    tagData.growsnapList = tempGrowsnapList
                    list.add(tagData)
                }
            }
        }
    }

    // 高速スクロールのリスナーセット
    private fun setFastScroll(){

        // The fast scroll bar is bound to the photo list only. Its bubble text comes from
        // GrowsnapPhotoRecyclerViewAdapter.getTextToShoInBubble.
        growsnapFastScrollBar.setRecyclerView(growsnapMainRecyclerPhotoView)
        growsnapFastScrollBar.setViews(
            R.layout.growsnap_fast_scroll,
            R.id.growsnapFastScrollBubble,
            R.id.growsnapFastScrollHandle,
            2131297058
        )

        growsnapFastScrollBar.setOnTouchListener(growsnapFastScrollBar.touchEventListener())

    }

    // スワイプリフレッシュセット
    private fun setSwipeRefresh(){
        // Pull-to-refresh is allowed only while the header is fully expanded. Offset 0 gives a
        // ratio of 0 and enables it; offset -150 with totalScrollRange 300 gives 0.5 and disables
        // it.
        growsnapMainHeader.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout: AppBarLayout?, offset: Int ->
            // ヘッダーが完全に表示されているときだけリフレッシュ可能にする
            growsnapMainSwipeRefreshLayout.isEnabled = (abs(offset).toFloat() / growsnapMainHeader.totalScrollRange) == 0f
        })

        // Passes true so autoUpdateGrowsnap does not show the global progress overlay on top of
        // the refresh spinner.
        growsnapMainSwipeRefreshLayout.setOnRefreshListener{
            // runAutoUpdate stops the spinner when the lists are rebuilt
            autoUpdateGrowsnap(true)
        }

    }

    /**
     * Loads the banner image only when a non-empty path is stored. The tap handler is set even
     * without an image.
     */
    private fun setCampaignBanner(){

        val bannerInfo = appComponent()?.campaignBannerDao()?.select()
        bannerInfo?.getImage()?.let {
            if(it != ""){

                // The stored path uses * as a placeholder; for example, banner*.png becomes
                // banner_thumbnail.png.
                val imagePath = it.replace("*","_thumbnail")
                val options = getRequestOptions()

                growsnapMainNengaBanner.loadUrlOnFragment(this,imagePath,options)
            }
        }
        growsnapMainNengaBanner.setOnClickListener {
            val afValue = "tap_home_banner"
            AppsFlyerLib.getInstance().trackEvent(context, afValue, null)// AF
            // The location is read again on each tap, so the current database row decides the
            // target. An empty string is passed when none is stored.
            val locationInfo = appComponent()?.campaignBannerDao()?.select()?.getLocation() ?: ""
            growsnapFragmentListener?.onClickCampaignBanner(locationInfo)
        }
    }

    /**
     * Fills the date header, then the order-related sections. setPrevCalendar runs before
     * setRecommendGS because the order date it returns filters the recommendations.
     */
    private fun setCalendarRecomend(){

        //カレンダーのセット
        val _cal = Calendar.getInstance()
        growsnapMainCalendarYear.text =
            _cal.get(Calendar.YEAR).toString()
        growsnapMainCalendarDate.text = _cal.formatMMDD()
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives a 0-based index into
        // day_of_week. That array needs seven entries in this order.
        val dayWeekCalendar: Int = _cal.get(Calendar.DAY_OF_WEEK)

        var dayOfWeek = resources.getStringArray(R.array.day_of_week)

        growsnapMainCalendarDay.text = resources.getString(R.string.growsnap_main_day_of_week,dayOfWeek[dayWeekCalendar - 1])

        // CP
        setCampaignBanner()

        // おすすめグロースナップの一覧保持
        setRecommendGS(setPrevCalendar())

        setNoGSEventView()

    }

    //カレンダーセット：前回注文コンテンツ
    //return (前回注文登録日)
    private fun setPrevCalendar() : Date? {
        // Shows either the thumbnail of the last calendar order or a prompt. Returns that order's
        // registerDate, or null when there is no order, for setRecommendGS.
        val old = Calendar.getInstance()
        val gs = GrowsnapApplication.getInstance()

        val prevOrderData = appComponent()?.productCalendarDao()?.selectOrderCalendar(gs.user.accountListId)

        context?.let { context ->
            val prevThumbUrls = prevOrderData?.niOrderGsThumb?.split("/") ?: listOf()
            // The thumbnail is shown only for an order with no calendarOrderLimit and a non-empty
            // niOrderGsThumb; every other case shows the prompt.
            if (prevOrderData != null && prevOrderData.calendarOrderLimit == null && prevOrderData.niOrderGsThumb != "" && prevThumbUrls.isNotEmpty()) {

                //カレンダーに登録されたコンテンツがあった場合

                this.requireView().findViewById<ConstraintLayout>(R.id.growsnapMainNoPrevCalendar).visibility = View.GONE
                this.requireView().findViewById<GrowsnapRoundRectImageView>(R.id.growsnapMainPrevCalendar).visibility = View.VISIBLE

                val params = this.requireView().findViewById<GrowsnapRoundRectImageView>(R.id.growsnapMainPrevCalendar).layoutParams
                // The width is 146 dp and the height is scaled by 1112/795. At density 3 that
                // gives ceil(438) = 438 px wide and ceil(438 × 1.39874) = 613 px high. The grid
                // adapter uses the same ratio, 1.3987421383, for its thumbnails.
                val size = 146 * context.resources.displayMetrics.density

                val x_pixel = Math.ceil(size.toDouble()).toInt()
                val ratio = 1112 / 795.toDouble()
                val y_pixel = Math.ceil((ratio * size.toDouble()).toDouble()).toInt()

                params.width = x_pixel
                params.height = y_pixel

                this.requireView().findViewById<GrowsnapRoundRectImageView>(R.id.growsnapMainPrevCalendar).layoutParams = params
                this.requireView().findViewById<GrowsnapRoundRectImageView>(R.id.growsnapMainPrevCalendar).setOnClickListener {
                    AppsFlyerLib.getInstance().trackEvent(this@GrowsnapFragment.context, "tap_home_order_history_calender", null)
                    growsnapFragmentListener?.onClickPrevCalendar()
                }

                // The first path segment is the folder and the rest is the file name. For
                // dir/sub/a.jpg, prevThumbUrls[0] is dir, and splitting on dir/ leaves sub/a.jpg
                // as the second element.
                val url = prevOrderData.niOrderGsThumb?.split(prevThumbUrls[0] + "/")
                val filename = (url?.get(1)) ?: ""

                // The image is set in getFile's callback, once the file has been resolved.
                getFile(prevThumbUrls[0], filename) { file ->
                    this.requireView().findViewById<GrowsnapRoundRectImageView>(R.id.growsnapMainPrevCalendar)
                        .setImageBitmap(BitmapFactory.decodeFile(file?.path))
                }

            } else {
                this.requireView().findViewById<ConstraintLayout>(R.id.growsnapMainNoPrevCalendar).visibility = View.VISIBLE
                this.requireView().findViewById<GrowsnapRoundRectImageView>(R.id.growsnapMainPrevCalendar).visibility = View.GONE

                // The prompt's tap opens SetPrevCalendarClickListener, built with this fragment
                // and the context.
                this.requireView().findViewById<ConstraintLayout>(R.id.growsnapMainNoPrevCalendar).setOnClickListener(SetPrevCalendarClickListener(this, context))

                // Until the order coach is finished, the initial label is shown on any day.
                // Afterwards the day of the month picks the label: days 1 to 4, 5 to 14 and 15 to
                // 31 each have their own text, so day 10 gives the first label.
                val coachFlg = SharedPrefUtil(context).getOrderCoachFinish(gs.user.accountListId)
                val d = old.get(Calendar.DATE)
                this.requireView().findViewById<TextView>(R.id.growsnapMainNoPrevCalendarLabel).text = when {
                    !coachFlg -> {
                        context.getString(R.string.growsnap_main_no_calendar_label_init)
                    }
                    d in 1..4 -> {
                        context.getString(R.string.growsnap_main_no_calendar_label_third)
                    }
                    d in 5..14 -> {
                        context.getString(R.string.growsnap_main_no_calendar_label_first)
                    }
                    d in 15..31 -> {
                        context.getString(R.string.growsnap_main_no_calendar_label_second)
                    }
                    else -> {
                        context.getString(R.string.growsnap_main_no_calendar_label_init)
                    }
                }

            }
        }
        return prevOrderData?.registerDate
    }

    //注文済みGS判定
    internal fun setRecommendGS(prevOrderDate: Date?) {
        // Recommends snapshots for ordering: own and shared snapshots, merged and ordered by
        // UpdateDateDescendingComparator, excluding type 2. When a previous order date exists,
        // only snapshots updated after it are kept.
        val gs = GrowsnapApplication.getInstance()

        val gsList = (appComponent()?.growsnapListDao()?.selectSortByUpdateDate(gs.user.accountListId) ?: listOf())
        val shareGsList = (appComponent()?.sharedGrowsnapDao()?.selectSortByUpdateDate(gs.user.accountListId) ?: listOf())

        val sortedList = (shareGsList + gsList).sortedWith(UpdateDateDescendingComparator())
        // Example: with an order registered at time T, a snapshot updated before T is dropped, one
        // updated after T stays, and one with no updateDate is dropped.
        val filterList = if (prevOrderDate != null) {
            sortedList.filter { gData ->
                val updateDate = gData.updateDate
                gData.type != 2 && updateDate != null && updateDate > prevOrderDate
            }
        } else {
            sortedList.filter { gData ->
                gData.type != 2
            }
        }

        if (filterList.isNotEmpty()) {
            //表示対象あり
            this.requireView().findViewById<LinearLayout>(R.id.growsnapMainNoRecommendGs).visibility = View.GONE
            this.requireView().findViewById<RecyclerView>(R.id.growsnapMainRecommendGs).apply {
                visibility = View.VISIBLE
                // A new layout manager and adapter are installed on every call. The decoration is
                // added only once, since itemDecorationCount stays above 0 afterwards.
                layoutManager = RecommendGsLayoutManager(this, this.context, LinearLayoutManager.HORIZONTAL, false)
                setHasFixedSize(true)
                // The callback passes the tapped snapshot's accountGrowsnapId, or 0 from the
                // trailing arrow, to onOrderCalendar.
                adapter = RecommendGsAdapter(filterList) { position ->
                    growsnapFragmentListener?.onOrderCalendar(position)
                }
                if (itemDecorationCount == 0) {
                    addItemDecoration(RecommendGsItemDecoration())
                }
            }
        } else {
            //表示対象なし
            this.requireView().findViewById<LinearLayout>(R.id.growsnapMainNoRecommendGs).visibility = View.VISIBLE
            this.requireView().findViewById<RecyclerView>(R.id.growsnapMainRecommendGs).visibility = View.GONE
        }
    }

    /**
     * イベント未作成のフラグ
     */
    private fun setNoGSEventView() {
        // Uses the first row of latelyCalendarDao().selectOldData(). With no row, the button is
        // hidden and the title shows the no-event text in the default typeface. With a row, the
        // title names the event in bold and the button opens event creation.
        context?.let { context ->
            val noGSEvent = appComponent()?.latelyCalendarDao()?.selectOldData()?.firstOrNull()
            if (noGSEvent == null) {
                this.requireView().findViewById<ImageView>(R.id.growsnapMainEventCreateBtn).visibility = View.GONE
                this.requireView().findViewById<TextView>(R.id.growsnapMainEventNavTitle).text =
                    context.getString(R.string.growsnap_main_no_gs_event_no_event)
                this.requireView().findViewById<TextView>(R.id.growsnapMainEventNavTitle).typeface = Typeface.DEFAULT
            } else {
                //イベントが設定されている場合
                this.requireView().findViewById<ImageView>(R.id.growsnapMainEventCreateBtn).visibility = View.VISIBLE

                this.requireView().findViewById<TextView>(R.id.growsnapMainEventNavTitle).typeface = Typeface.DEFAULT_BOLD
                this.requireView().findViewById<TextView>(R.id.growsnapMainEventNavTitle).text =
                    context.resources.getString(R.string.growsnap_main_event_calendar_title, noGSEvent.name)

                this.requireView().findViewById<ImageView>(R.id.growsnapMainEventCreateBtn).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        AppsFlyerLib.getInstance().trackEvent(this@GrowsnapFragment.context, "tap_home_not_create_event", null)
                        // 1 is the value of GROWSNAP_MAIN_CALENDAR_TYPE_GS_CREATE.
                        growsnapFragmentListener?.onCalendarClick(1, noGSEvent)
                    }
                })
            }
        }
    }

    /**
     * Keeps photoPos and photoOffset current, and shows the fast scroll handle while the list is
     * past its first row.
     */
    private fun setPhotoRecyclerEvent() {
        this.requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                //現在見えているのはどのviewなのか
                val layoutManager = this@GrowsnapFragment.requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView).layoutManager
                if (layoutManager is LinearLayoutManager) {
                    photoPos = (layoutManager as LinearLayoutManager?)!!.findFirstVisibleItemPosition()
                    // Position 0 is the header spacer, so the handle appears from the first
                    // snapshot row on and hides again at the top.
                    if (photoPos > 0) {
                        this@GrowsnapFragment.requireView().findViewById<RecyclerFastScroller>(R.id.growsnapFastScrollBar).showHandle()
                        if (this@GrowsnapFragment.requireView().findViewById<RecyclerFastScroller>(R.id.growsnapFastScrollBar).isHnadleHideJobActiveOrNull()) {
                            this@GrowsnapFragment.requireView().findViewById<RecyclerFastScroller>(R.id.growsnapFastScrollBar).startHnadleHideJob()
                        }
                    } else {
                        this@GrowsnapFragment.requireView().findViewById<RecyclerFastScroller>(R.id.growsnapFastScrollBar).hideHandle()
                    }
                    // The offset is the first child's top minus the top padding; a child at top 40
                    // with padding 16 gives 24, which scrollToPositionWithOffset later reproduces.
                    // It is 0 when no child is laid out.
                    val v = recyclerView.getChildAt(0)
                    photoOffset = if (v == null) 0 else v.top - recyclerView.paddingTop
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Clears the scroller's scrollNow flag once scrolling has stopped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    this@GrowsnapFragment.requireView().findViewById<RecyclerFastScroller>(R.id.growsnapFastScrollBar).scrollNow = false
                }
            }
        })
    }

    /**
     * Same position and offset tracking for the month list, without a fast scroll handle.
     */
    private fun setMonthGrowsnapRecyclerEvent() {
        this.requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                //現在見えているのはどのviewなのか
                val layoutManager = this@GrowsnapFragment.requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView).layoutManager
                if (layoutManager is LinearLayoutManager) {
                    gsMonthPos = (layoutManager as LinearLayoutManager?)!!.findFirstVisibleItemPosition()
                    val v = recyclerView.getChildAt(0)
                    gsMonthOffset = if (v == null) 0 else v.top - recyclerView.paddingTop
                }
            }
        })
    }



    /**
     * Tracks the grid's scroll state through GsMainLayoutManager.getFirstVisiblePosition. The tag
     * gsview1 labels this RecyclerView.
     */
    private fun setGrowsnapRecyclerEvent() {

        // 縦スクロールのリスナーをつける
        val growsnapMainRecyclerGsView1 = requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1)
        growsnapMainRecyclerGsView1.tag = "gsview1"
        growsnapMainRecyclerGsView1.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)

                        val growsnapMainRecyclerGsView1 = requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1)
                        val gsLayoutManager1 = growsnapMainRecyclerGsView1.layoutManager

                        // カスタムレイアウトマネージャーを利用中か
                        if (gsLayoutManager1 is GsMainLayoutManager) {

                            // 先頭の子Viewからスクロール位置とオフセットを取得
                            val listView = requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1)
                            val view = listView.getChildAt(0)
                            val lman = gsLayoutManager1

                            // positionを保存
                            if (lman.getFirstVisiblePosition() >= 0) {
                                // A negative first visible position is ignored. The grid's
                                // position is also written to photoPos, so the photo list's
                                // remembered position follows the grid.
                                gsListPos1 = lman.getFirstVisiblePosition()
                                photoPos = lman.getFirstVisiblePosition()
                            }
                            // Same offset rule as the photo list, and 0 when there is no child.
                            gsListOffset1 = view?.top?.minus(requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1).paddingTop) ?: 0

                        }
                    }
                }
        )

    }


    /**
     * Each tab logs its own analytics event before switching. The listeners are reassigned on
     * every resume.
     */
    private fun setTabClickListener() {

        // AppsFlyerのイベントも合わせて送信する

        // ◆アップロード一覧タブをクリックした時の処理
        requireView().findViewById<LinearLayout>(R.id.growsnapMainUploadTabView).setOnClickListener{

            AppsFlyerLib.getInstance().trackEvent(context, "tap_gs_photo_view", null)

            // 表示するリストを切り替え
            activeListViewChanger("photo")
        }

        requireView().findViewById<LinearLayout>(R.id.growsnapMainCompleteTabView).setOnClickListener{

            AppsFlyerLib.getInstance().trackEvent(context, "tap_gs_view", null)

            // 表示するリストを切り替え
            activeListViewChanger("gs")
        }

        requireView().findViewById<LinearLayout>(R.id.growsnapMainMonthTabView).setOnClickListener{

            AppsFlyerLib.getInstance().trackEvent(context, "tap_gs_month_view", null)

            // 表示するリストを切り替え
            activeListViewChanger("month")
        }

    }


    // 表示するリストを切り替え
    private fun activeListViewChanger(viewMode: String) {

        // 表示するリスト名を保持
        currentView = viewMode

        // Any value other than photo and gs selects the month branch. The chosen tab is marked
        // selected with the highlight tint and the other two get the grey tint. The photo and
        // month lists are scrolled to the top, while the grid keeps its position.
        when (viewMode) {
            // ●アップロード一覧表示
            "photo" -> {
                requireView().findViewById<LinearLayout>(R.id.growsnapMainUploadTabView).isSelected = true
                requireView().findViewById<ImageView>(R.id.growsnapMainUploadTabImageView).setColorFilter(Color.parseColor("#017AFF"), PorterDuff.Mode.SRC_ATOP)

                requireView().findViewById<LinearLayout>(R.id.growsnapMainCompleteTabView).isSelected = false
                requireView().findViewById<ImageView>(R.id.growsnapMainCompleteTabImageView).setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.SRC_ATOP)

                requireView().findViewById<LinearLayout>(R.id.growsnapMainMonthTabView).isSelected = false
                requireView().findViewById<ImageView>(R.id.growsnapMainMonthTabImageView).setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.SRC_ATOP)

                // 表示リストをリセット
                requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView).layoutManager?.scrollToPosition(0)

                changeListView()
            }
            // ●グロースナップ一覧表示
            "gs" -> {
                requireView().findViewById<LinearLayout>(R.id.growsnapMainCompleteTabView).isSelected = true
                requireView().findViewById<ImageView>(R.id.growsnapMainCompleteTabImageView).setColorFilter(Color.parseColor("#017AFF"), PorterDuff.Mode.SRC_ATOP)

                requireView().findViewById<LinearLayout>(R.id.growsnapMainUploadTabView).isSelected = false
                requireView().findViewById<ImageView>(R.id.growsnapMainUploadTabImageView).setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.SRC_ATOP)

                requireView().findViewById<LinearLayout>(R.id.growsnapMainMonthTabView).isSelected = false
                requireView().findViewById<ImageView>(R.id.growsnapMainMonthTabImageView).setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.SRC_ATOP)

                changeListView()
            }
            // ●月単位のグロースナップ一覧表示
            else -> {
                requireView().findViewById<LinearLayout>(R.id.growsnapMainMonthTabView).isSelected = true
                requireView().findViewById<ImageView>(R.id.growsnapMainMonthTabImageView).setColorFilter(Color.parseColor("#017AFF"), PorterDuff.Mode.SRC_ATOP)

                requireView().findViewById<LinearLayout>(R.id.growsnapMainCompleteTabView).isSelected = false
                requireView().findViewById<ImageView>(R.id.growsnapMainCompleteTabImageView).setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.SRC_ATOP)

                requireView().findViewById<LinearLayout>(R.id.growsnapMainUploadTabView).isSelected = false
                requireView().findViewById<ImageView>(R.id.growsnapMainUploadTabImageView).setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.SRC_ATOP)

                requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView).layoutManager?.scrollToPosition(0)
                changeListView()
            }
        }
    }



    /**
     * グロースナップリストView
     */
    private fun setAdapterGsListView() {
        // LayoutManager
        val layoutManager1 = GsMainLayoutManager()

        // RecyclerViewに設定
        val growsnapMainRecyclerGsView1 = requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1)
        // A fresh GsMainLayoutManager is used on each call, so the grid's position must be
        // reapplied from gsListPos1 afterwards.
        growsnapMainRecyclerGsView1.layoutManager = layoutManager1

        // Adapterをセット
        growsnapMainRecyclerGsView1.setHasFixedSize(true)
        // The adapter receives gsDataList1 itself, which preparePhotoAndGsDataList refills in
        // place.
        growsnapMainRecyclerGsView1.adapter = GrowsnapMainRecyclerViewAdapter(gsDataList1, 0 == currentTagDataPosition)
    }


    /**
     * グロースナップ月単位リストView
     */
    private fun setAdapterGsMonthListView() {
        // LayoutManager
        val layoutManager = LinearLayoutManager(context)

        // RecyclerViewに設定
        requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView).layoutManager = layoutManager

        // Adapterをセット
        requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView).setHasFixedSize(true)
        // Each month row creates its own day grid adapter when it is bound.
        requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView).adapter =
                GrowsnapMonthRecyclerViewAdapter(gsMonthList)

    }



    /**
     * アップロードリストView
     */
    private fun setAdapterPhotoListView() {

        // LayoutManager
        val layoutManager2 = LinearLayoutManager(context)

        // RecyclerViewに設定
        requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView).layoutManager = layoutManager2

        // Adapterをセット
        requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView).setHasFixedSize(true)
        val adapter =
                GrowsnapPhotoRecyclerViewAdapter(photoDataList)
        // sort lives in the adapter's companion, so this resets the date order for every photo
        // adapter instance to event date until the spinner listener calls setSort again.
        adapter.setSort(0)
        requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView).adapter = adapter
        // childBirthday is set to the current time; getTextToShoInBubble measures ages from it.
        adapter.childBirthday = Date()
        // Photo taps go through GrowsnapPhotoListListener, which is given this fragment.
        adapter.growsnapListListener =
                GrowsnapPhotoListListener(this@GrowsnapFragment)

    }


    private fun createRecyclerViews() {
        requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView).setItemViewCacheSize(3)
        requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1).setItemViewCacheSize(3)
        requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView).setItemViewCacheSize(3)
    }


    /**
     * Only stores the ids; the lists change on the next onResume. A null array turns search mode
     * off.
     */
    fun settingSearch(growsnapIdArray: IntArray?){
        searchGrowsnapIdArray = growsnapIdArray
        isSearchMode = searchGrowsnapIdArray != null
    }


    fun search(growsnapIdArray: IntArray?){
        searchGrowsnapIdArray = growsnapIdArray
        isSearchMode = searchGrowsnapIdArray != null
        // Calls onResume directly so the screen is rebuilt at once with the new ids.
        onResume()
    }


    fun refreshData() {
    }


    /**
     * One month group for the month view. dataType is 1 for every group built here, year and month
     * come from the sort date (month 1 to 12), and dataList holds that month's type 3 cells.
     */
    data class GrowsnapMainDataSetList(
            var dataType: Int,
            var year: Int,
            var month: Int,
            var dataList: ArrayList<GrowsnapMainDataSet>? = null)

	/**
	 * One row or cell; dataType selects the view: 1 photo header, 7 search header, 2 upload row, 3
	 * grid cell. replaceFragment opens a snapshot by accountGrowsnapId through the host. valid is
	 * false for snapshots without photos, which only show a warning toast when tapped.
	 */
	data class GrowsnapMainDataSet(
			var dataType: Int,
			var growsnapData: GrowsnapMainData? = null,
			var year: Int? = null,
			var month: Int? = null,
			var replaceFragment: ((Int) -> Unit)? = null,
			var valid: Boolean
	)


	/**
	 * Grid adapter over gsDataList1. Every row uses one layout, and images are loaded by
	 * GrowsnapListImageLoaderTask wrapped in an AsyncDrawable. A reused view can therefore find
	 * and cancel its previous load.
	 */
	class GrowsnapMainRecyclerViewAdapter(
			private val dataList: ArrayList<GrowsnapMainDataSet>, var isFarLeftTab: Boolean)
		: RecyclerView.Adapter<GrowsnapMainRecyclerViewAdapter.ViewHolder>() {

		companion object {

			const val TYPE_ITEM_COMPLETE = 3

			/**
			 * A snapshot registered at most this many whole days ago shows the new badge.
			 */
			const val NEW_ITEM_DAYS = 7

			// Blocks repeated taps until the reset posted to the main looper has run
			var isClick = false
		}


		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
			val view = LayoutInflater.from(parent.context).inflate(R.layout.growsnap_main_complete_item, parent, false)
			return ViewHolder(parent.context, view, viewType)
		}


		/**
		 * Bind order: choose the badges, compute the image size, start a thumbnail load unless the
		 * same file is already loading, then attach the click handler.
		 */
		override fun onBindViewHolder(holder: ViewHolder, position: Int) {

					val growsnapData = dataList[position].growsnapData
					val gsListData = growsnapData?.growsnapListData

					// Shared snapshots pass their connectAccountS3Dir to the loader; own snapshots
					// pass null.
					val isShareData = growsnapData?.growsnapListData is SharedGrowsnapData
					val connectAccountS3Dir =
							if (isShareData) {

								(growsnapData?.growsnapListData as SharedGrowsnapData).connectAccountS3Dir
							} else {

								null
							}
					val gsThumbFileName = gsListData?.gsThumbnailFile
					val itemImageView = holder.itemImageView
							?: throw NullPointerException()
							itemImageView.visibility = View.VISIBLE

					if (isShareData) {

						holder.newIcon?.visibility = View.GONE
						// The shared-from icon is hidden on tag 0, where isFarLeftTab is true.
						holder.shareFromIcon?.visibility = if (isFarLeftTab) View.GONE else View.VISIBLE
						holder.shareToIcon?.visibility = View.GONE

					} else {

						if (gsListData is GrowsnapListData) {

							// An own snapshot shared with others shows the shared-to icon instead
							// of the new badge; otherwise the badge follows isShowNewBadge.
							if (gsListData.niShareAccountList.isNotEmpty()) {
								holder.shareToIcon?.visibility = View.VISIBLE
								holder.newIcon?.visibility = View.GONE
							} else {

								holder.shareToIcon?.visibility = View.GONE
								holder.newIcon?.visibility =
										if (isShowNewBadge(gsListData.registerDate)) View.VISIBLE else View.GONE
							}
						} else {
							holder.shareToIcon?.visibility = View.GONE

							holder.newIcon?.visibility =
									if (growsnapData?.growsnapListData?.registerDate?.let { isShowNewBadge(it) } == true) {
										View.VISIBLE
									} else {
										View.GONE
									}
						}
						holder.shareFromIcon?.visibility = View.GONE
					}

					// The width is two thirds of the screen and the height is scaled by
					// 1.3987421383, rounded up. A 1080 px display gives 720 × 1008.
					val imageWidth = (holder.getDisplayWidth() / 3) * 2
					val imageHeight = (Math.ceil((imageWidth * 1.3987421383).toDouble()).toInt())

					val thumbFileName = gsThumbFileName!!
					// If the view's current task is already loading this file, nothing new starts.
					// Otherwise the old task is cancelled, a placeholder drawable bound to the new
					// task is set, and the task runs.
					if (cancelWorker(thumbFileName, itemImageView)) {

						val task = GrowsnapListImageLoaderTask(itemImageView, connectAccountS3Dir = connectAccountS3Dir)

						val asyncDrawable = AsyncDrawable(Resources.getSystem(), null, task)
						itemImageView.setImageDrawable(asyncDrawable)

						// Thumbnails already on disk go to localThreadPool and the rest to
						// s3AcessThreadPool, so the two kinds are queued on separate executors.
						val thread = if (existsLocalFile("gs_thumb", thumbFileName)) localThreadPool else s3AcessThreadPool
						task.executeOnExecutor(thread, "gs_thumb", thumbFileName, imageWidth.toString(), imageHeight.toString())
					}

					val gsList = gsListData
					// position and gsList are captured at bind time, and dataList[position] is
					// read when the tap happens.
					itemImageView.setOnClickListener {

						// The flag is in the companion, so a pending tap in any grid adapter
						// blocks taps in all of them.
						if (isClick.not()) {
							val thisGsListData = dataList[position]

							// Invalid cells only show the holder's warning toast, and isClick
							// stays false for them.
							if (thisGsListData.valid) {

								isClick = true

								AppsFlyerLib.getInstance().trackEvent(holder.context, "tap_gs", null);
								thisGsListData.replaceFragment?.invoke(gsList!!.accountGrowsnapId)

								Handler(Looper.getMainLooper()).post { isClick = false }
							} else {
								holder.toast.show()
							}
						}
					}

		}

		/**
		 * Returns false only when the view's current loader is already fetching fileName. Any
		 * other loader is cancelled with interruption and its animation cleared, and true is
		 * returned.
		 */
		private fun cancelWorker(fileName: String, imageView: ImageView): Boolean {

			val asyncTask = AsyncDrawable.getWorkerTask(imageView)
			if (asyncTask != null) {

				if (asyncTask.fileName == fileName) {
					return false
				} else {
					imageView.clearAnimation()
					asyncTask.cancel(true)
				}
			}
			return true
		}


		override fun getItemCount(): Int {
			return dataList.size
		}


		/**
		 * Counts whole elapsed days: the integer division drops the remainder before the float
		 * conversion, so ceil has nothing left to round. 7 days 23 hours gives 7 and shows the
		 * badge; 8 days gives 8 and hides it. A registration date in the future gives a negative
		 * count, which also shows the badge; a null date never does.
		 */
		private fun isShowNewBadge(registerDate: Date?): Boolean {

			var isShow = false

			if (registerDate != null) {
				val currentDate = Calendar.getInstance()
				val registerCalendar = Calendar.getInstance()
				registerCalendar.time = registerDate

				val termDays = Math.ceil(((currentDate.timeInMillis - registerCalendar.timeInMillis) / (24 * 60 * 60 * 1000) * 1.0f).toDouble()).toFloat()
				if (termDays <= NEW_ITEM_DAYS) {
					isShow = true
				}
			}
			return isShow
		}


		/**
		 * Looks up the image view and the three icons once per holder. The image view is required;
		 * the icons may be null and are used through safe calls.
		 */
		class ViewHolder(val context: Context, val view: View, val viewType: Int): RecyclerView.ViewHolder(view) {

			var itemImageView: ImageView? = null
			var shareFromIcon: ImageView? = null
			var shareToIcon: ImageView? = null
			var newIcon: ImageView? = null

			/**
			 * One warning toast per holder, reused on every tap of an invalid cell.
			 */
			val toast = Toast.makeText(context, getStringFromResource(R.string.growsnap_main_photo_empty_warn), Toast.LENGTH_SHORT)

			init {
						initItemCompView()
			}


			fun getDisplayWidth(): Int {

				val res = context.resources
				return res.displayMetrics.widthPixels
			}

			private fun initItemCompView() {

				itemImageView = view.findViewById(R.id.growsnapListItemImageView)
						?: throw NullPointerException()
				// The fade-in animation is attached at creation; cancelWorker clears it when it
				// replaces a load.
				var animation = AnimationUtils.loadAnimation(context, R.anim.fadein)
				itemImageView?.animation = animation
				itemImageView?.visibility = View.VISIBLE
				newIcon = view.findViewById(R.id.growsnapListNewItemImageView)
				shareFromIcon = view.findViewById(R.id.growsnapListSharedItemImageView)
				shareToIcon = view.findViewById(R.id.growsnapListSelfSharedItemImageView)
			}
		}
	}

    /**
     * 月ごとの一覧の RecyclerView アダプター
     */
    class GrowsnapMonthRecyclerViewAdapter (

            private var dataList: ArrayList<GrowsnapMainDataSetList>

    ) : RecyclerView.Adapter<GrowsnapMonthRecyclerViewAdapter.BodyViewHolder>(){

        /**
         * Month list adapter over gsMonthList. Its click flag lives in the companion, so every
         * month and day grid shares it, and it is separate from the other adapters' flags.
         */
        companion object {

            private var clicked: Boolean = false
            fun isClick(): Boolean = clicked
            fun setClick(isClick: Boolean) {
                clicked = isClick
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BodyViewHolder {
            return BodyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.growsnap_main_month_item, parent, false))
        }

        override fun getItemCount(): Int = dataList.size

        /**
         * Each bind creates a new day adapter and a three-column GridLayoutManager for the row's
         * nested list, so a reused row never shows another month's cells.
         */
        override fun onBindViewHolder(holder: BodyViewHolder, position: Int) {

            holder.run {

                val context = growsnapMonthListMonthTxt.context

                with(growsnapMonthListMonthTxt) {
                    // Month and year are formatted through string resources; month runs from 1 to
                    // 12, as createGsMonthList stores it.
                    text = context.resources.getString(R.string.growsnap_main_month_view_title_month, dataList[position].month)
                }

                growsnapMonthListYearTxt.text = context.resources.getString(R.string.growsnap_main_month_view_title_year, dataList[position].year)

                growsnapDayListRecyclerView.run {

                    adapter = GrowsnapDayRecyclerViewAdapter(dataList[position].dataList ?: ArrayList())
                    setHasFixedSize(true)
                    layoutManager = GridLayoutManager(context, 3)
                    isFocusable = false
                }

            }
        }

        class BodyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            val growsnapMonthListYearTxt: TextView = view.findViewById(R.id.growsnapMonthListYearTxt) as TextView
            val growsnapMonthListMonthTxt: TextView  = view.findViewById(R.id.growsnapMonthListMonthTxt) as TextView
            val growsnapDayListRecyclerView: RecyclerView = view.findViewById(R.id.growsnapDayListRecyclerView) as RecyclerView
        }

        /**
         * Day grid inside one month row; each cell shows a snapshot thumbnail and opens the
         * snapshot when tapped.
         */
        class GrowsnapDayRecyclerViewAdapter (

                private val dataList: ArrayList<GrowsnapMainDataSet>

        ) : RecyclerView.Adapter<GrowsnapDayRecyclerViewAdapter.ViewHolder>(){

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.growsnap_main_day_item, parent, false))
            }

            override fun getItemCount(): Int  = dataList.size

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {

                val dataset: GrowsnapData? = dataList[position].growsnapData?.growsnapListData

                // Only shared snapshots pass a directory to getFile; own snapshots pass null.
                var s3Dir: String? = null
                when(dataset) {
                    is SharedGrowsnapData -> s3Dir = (dataset).connectAccountS3Dir
                }

                // A snapshot without a thumbnail file gets neither an image load nor a click
                // listener.
                dataset?.gsThumbnailFile?.let {

                    holder.growsnapListMonthItemImageView.run {
                        // getFile resolves the thumbnail file, and Glide loads it into this cell
                        // in the callback.
                        getFile("gs_thumb",
                                it,
                                s3Dir,
                                { file -> Glide.with(holder.itemView.context).load(file).into(this) })

                        setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {

                                // Taps are ignored until the flag set by an earlier tap has been
                                // reset by its posted runnable.
                                if (isClick()) return

                                // Invalid snapshots show a toast and leave the flag untouched.
                                if (!dataList[position].valid) {
                                    Toast.makeText(context, context.getString(R.string.growsnap_main_photo_empty_warn), Toast.LENGTH_SHORT)
                                            .show()
                                    return
                                }

                                setClick(true)

                                AppsFlyerLib
                                        .getInstance()
                                        .trackEvent(holder.growsnapListMonthItemImageView.context, "tap_gs", null)
                                val dataset: GrowsnapData? = dataList[position].growsnapData?.growsnapListData

                                val replaceFragment = dataList[position].replaceFragment
                                if (replaceFragment != null && dataset != null) {
                                    replaceFragment.invoke(dataset.accountGrowsnapId)
                                }

                                // Posting the reset to the main looper keeps the flag set until
                                // the current tap handling has finished, so an immediate second
                                // tap is dropped.
                                Handler(Looper.getMainLooper()).post { setClick(false) }
                            }
                        })
                    }
                }
            }

            class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

                val growsnapListMonthItemImageView: ImageView = view.findViewById(R.id.growsnapListMonthItemImageView) as ImageView
            }

        }

    }

    /**
     * グロースナップ一覧でのフォト一覧
     */
    class GrowsnapPhotoRecyclerViewAdapter(private var dataList: ArrayList<GrowsnapMainDataSet>, var childBirthday: Date? = null) :
            RecyclerView.Adapter<GrowsnapFragment.GrowsnapPhotoRecyclerViewAdapter.ViewHolder>(), RecyclerFastScroller.BubbleTextGetter {


        /**
         * Receives photo taps. In this adapter, the completion lambda passed to it is what clears
         * isClick after a photo tap, so the listener must invoke it.
         */
        var growsnapListListener: GrowsnapListListener? = null


        /**
         * Only upload rows (type 2) carry image tasks. getLayoutViewIdList also hides every other
         * layout variant and shows the holder's current one, as a side effect.
         */
        override fun onViewRecycled(holder: GrowsnapFragment.GrowsnapPhotoRecyclerViewAdapter.ViewHolder) {

            holder.clearImageView()
            if(holder.viewType == 2) {

                // 画像読み込みタスクを中止
                for(id in holder.getLayoutViewIdList(holder.imageNum, holder.pattern)) {
                    val imageView: ImageView = id
                    val workerTask = AsyncDrawable.getWorkerTask(imageView)
                    if(workerTask != null) {
                        workerTask.cancel(true)
                    }
                }

            }
        }


        //**
        // Create ViewHolder.
        //**
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

            // Types 1 and 7 get an empty LinearLayout, which ViewHolder.initHeaderView sizes as a
            // spacer; type 2 inflates the upload row.
            var view: View? = null

            // Set if otherView is create.
            when(viewType) {
                1, 7 -> view = LinearLayout(parent.context)
                2 -> view = LayoutInflater.from(parent.context).inflate(R.layout.growsnap_main_upload_item, parent, false)
            }

            return ViewHolder(parent.context, view!!, viewType, parent)
        }

        companion object {
            /**
             * Companion state is shared by all photo adapters: isClick blocks taps until it is
             * reset, and sort chooses which date the rows print.
             */
            var isClick: Boolean = false
            const val TYPE_ITEM_UPLOAD = 2
            const val TYPE_HEADER = 1
            const val TYPE_HEADER_SEARCH = 7

            var sort: Int = 0

            /**
             * アップロード画像数と表示パターンの関連付け
             */
            private var uploadFileNumPatternCount = mapOf("1" to 1, "2" to 1, "3" to 2, "4" to 4, "5" to 4, "6" to 4)

            /* 索引用リスト */
            /**
             * アップロードView ID取得のためのマッピング
             */
            private val uploadIdListMap: Map<String, List<Int>> = mapOf(
                    "1_1" to listOf(R.id.growsnap_upload_file_pattern_1_1, R.id.growsnap_upload_file_pattern_1_1_1),
                    "2_1" to listOf(R.id.growsnap_upload_file_pattern_2_1, R.id.growsnap_upload_file_pattern_2_1_1, R.id.growsnap_upload_file_pattern_2_1_2),
                    "3_1" to listOf(R.id.growsnap_upload_file_pattern_3_1, R.id.growsnap_upload_file_pattern_3_1_1, R.id.growsnap_upload_file_pattern_3_1_2, R.id.growsnap_upload_file_pattern_3_1_3),
                    "3_2" to listOf(R.id.growsnap_upload_file_pattern_3_2, R.id.growsnap_upload_file_pattern_3_2_1, R.id.growsnap_upload_file_pattern_3_2_2, R.id.growsnap_upload_file_pattern_3_2_3),
                    "4_1" to listOf(R.id.growsnap_upload_file_pattern_4_1, R.id.growsnap_upload_file_pattern_4_1_1, R.id.growsnap_upload_file_pattern_4_1_2, R.id.growsnap_upload_file_pattern_4_1_3, R.id.growsnap_upload_file_pattern_4_1_4),
                    "4_2" to listOf(R.id.growsnap_upload_file_pattern_4_2, R.id.growsnap_upload_file_pattern_4_2_1, R.id.growsnap_upload_file_pattern_4_2_2, R.id.growsnap_upload_file_pattern_4_2_3, R.id.growsnap_upload_file_pattern_4_2_4),
                    "4_3" to listOf(R.id.growsnap_upload_file_pattern_4_3, R.id.growsnap_upload_file_pattern_4_3_1, R.id.growsnap_upload_file_pattern_4_3_2, R.id.growsnap_upload_file_pattern_4_3_3, R.id.growsnap_upload_file_pattern_4_3_4),
                    "4_4" to listOf(R.id.growsnap_upload_file_pattern_4_4, R.id.growsnap_upload_file_pattern_4_4_1, R.id.growsnap_upload_file_pattern_4_4_2, R.id.growsnap_upload_file_pattern_4_4_3, R.id.growsnap_upload_file_pattern_4_4_4),
                    "5_1" to listOf(R.id.growsnap_upload_file_pattern_5_1, R.id.growsnap_upload_file_pattern_5_1_1, R.id.growsnap_upload_file_pattern_5_1_2, R.id.growsnap_upload_file_pattern_5_1_3, R.id.growsnap_upload_file_pattern_5_1_4, R.id.growsnap_upload_file_pattern_5_1_5),
                    "5_2" to listOf(R.id.growsnap_upload_file_pattern_5_2, R.id.growsnap_upload_file_pattern_5_2_1, R.id.growsnap_upload_file_pattern_5_2_2, R.id.growsnap_upload_file_pattern_5_2_3, R.id.growsnap_upload_file_pattern_5_2_4, R.id.growsnap_upload_file_pattern_5_2_5),
                    "5_3" to listOf(R.id.growsnap_upload_file_pattern_5_3, R.id.growsnap_upload_file_pattern_5_3_1, R.id.growsnap_upload_file_pattern_5_3_2, R.id.growsnap_upload_file_pattern_5_3_3, R.id.growsnap_upload_file_pattern_5_3_4, R.id.growsnap_upload_file_pattern_5_3_5),
                    "5_4" to listOf(R.id.growsnap_upload_file_pattern_5_4, R.id.growsnap_upload_file_pattern_5_4_1, R.id.growsnap_upload_file_pattern_5_4_2, R.id.growsnap_upload_file_pattern_5_4_3, R.id.growsnap_upload_file_pattern_5_4_4, R.id.growsnap_upload_file_pattern_5_4_5),
                    "6_1" to listOf(R.id.growsnap_upload_file_pattern_6_1, R.id.growsnap_upload_file_pattern_6_1_1, R.id.growsnap_upload_file_pattern_6_1_2, R.id.growsnap_upload_file_pattern_6_1_3, R.id.growsnap_upload_file_pattern_6_1_4, R.id.growsnap_upload_file_pattern_6_1_5, R.id.growsnap_upload_file_pattern_6_1_6),
                    "6_2" to listOf(R.id.growsnap_upload_file_pattern_6_2, R.id.growsnap_upload_file_pattern_6_2_1, R.id.growsnap_upload_file_pattern_6_2_2, R.id.growsnap_upload_file_pattern_6_2_3, R.id.growsnap_upload_file_pattern_6_2_4, R.id.growsnap_upload_file_pattern_6_2_5, R.id.growsnap_upload_file_pattern_6_2_6),
                    "6_3" to listOf(R.id.growsnap_upload_file_pattern_6_3, R.id.growsnap_upload_file_pattern_6_3_1, R.id.growsnap_upload_file_pattern_6_3_2, R.id.growsnap_upload_file_pattern_6_3_3, R.id.growsnap_upload_file_pattern_6_3_4, R.id.growsnap_upload_file_pattern_6_3_5, R.id.growsnap_upload_file_pattern_6_3_6),
                    "6_4" to listOf(R.id.growsnap_upload_file_pattern_6_4, R.id.growsnap_upload_file_pattern_6_4_1, R.id.growsnap_upload_file_pattern_6_4_2, R.id.growsnap_upload_file_pattern_6_4_3, R.id.growsnap_upload_file_pattern_6_4_4, R.id.growsnap_upload_file_pattern_6_4_5, R.id.growsnap_upload_file_pattern_6_4_6)
            )
        }

        /**
         * Headers need no binding. Upload rows set the title and date, wire the title tap, pick a
         * random layout variant for the photo count and load each photo into its slot.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            if(holder.viewType != 2) return

            val growsnapListData = dataList[position].growsnapData?.growsnapListData
            val connectAccountS3Dir = if(growsnapListData is SharedGrowsnapData) {
                growsnapListData.connectAccountS3Dir
            }else {
                null
            }

            // データ
            val growsnapMainData = dataList[position].growsnapData!!
            val growsnapPhotoDataList = growsnapMainData.growsnapListPhotoData

            // タイトル
            holder.growsnapTitleView?.text = growsnapListData?.title

            // 年月日
            holder.growsnapListItemEventDate?.text = when(sort) {
                // sort 0 prints the event date; any other value prints the update date.
                0 -> holder.setListItemEventDate(growsnapListData?.eventDate)
                else -> holder.setListItemEventDate(growsnapListData?.updateDate)
            }

            // 子供の年齢が空ならハイフンを非表示
            holder.growsnapListItemHyphen?.visibility = if(holder.growsnapListItemChildAge?.text == "") View.GONE else View.VISIBLE

            // タイトルタップ時
            holder.growsnapListItemTitleBase?.setOnClickListener(object : View.OnClickListener {
                // Tapping the title opens the snapshot, unless an earlier tap is still pending or
                // the snapshot has no photos.
                override fun onClick(v: View?) {
                    if(isClick) return

                    // 写真が無いグロスナップの場合
                    if(!dataList[position].valid) {
                        // 表示するメッセージ
                        holder.toast.show()
                        return
                    }

                    isClick = true
                    AppsFlyerLib.getInstance().trackEvent(holder.context,"tap_gs_title",null)

                    dataList[position].replaceFragment?.let { replaceFragment ->
                        replaceFragment(growsnapListData!!.accountGrowsnapId)
                    }

                    // The reset is posted to the main looper, so it runs only after the current
                    // event has been handled.
                    val handler = Handler(Looper.getMainLooper())
                    handler.post { isClick = false }

                }
            })

            // 写真数
            val uploadFileNum = growsnapPhotoDataList.size
            Log.log("growsnapPhotoDataList.size => ${growsnapPhotoDataList.size}")
            // uploadFileNumPatternCount maps a photo count to its number of layout variants: 1, 1,
            // 2, 4, 4 and 4 for 1 to 6 photos. These numbers must equal the variants listed in
            // uploadIdListMap. With 4 photos, nextInt(4) returns 0 to 3, giving pattern 1 to 4 and
            // key 4_1 to 4_4.
            val patternRange = uploadFileNumPatternCount[uploadFileNum.toString()]

            // imageNum and pattern are stored on the holder so onViewRecycled can find the same
            // image views to cancel.
            holder.imageNum = uploadFileNum
            val r = Random()
            val number = r.nextInt(patternRange!!) // 0 ～ patternRange - 1 つまり、patternRange 種類の乱数が出力される
            holder.pattern = number + 1

            // Each photo is loaded as a square whose side is half the display width.
            val displayWidth = holder.getDisplayWidth()
            // 写真を格納していく
            val holedLayoutList = holder.getLayoutViewIdList(uploadFileNum, holder.pattern)
            // Slots are filled in order, so the i-th SquareImageView of the variant shows the i-th
            // photo.
            for((i, imageView) in holedLayoutList.withIndex()) {

                val thumbFileName = growsnapPhotoDataList[i].photoFile!!
                // The click handler parses the position/index tag back; row 5, photo 2 gives 5/2.
                imageView.tag = "$position/${i}"

                // 画像のセット
                if(cancelWorker(thumbFileName, imageView)){
                    // A loader starts only when cancelWorker reports that this slot is not already
                    // loading the same file. The click listener is set in the same branch.
                    val task = ImageLoaderTask(false, connectAccountS3Dir)
                    // PhotoImageLoadListener receives the view, adapter, photo list, indices and
                    // target size for the finished load.
                    task.listener =
                        PhotoImageLoadListener(
                            imageView, this@GrowsnapPhotoRecyclerViewAdapter,
                            growsnapPhotoDataList, i, position, connectAccountS3Dir, holder,
                            displayWidth / 2, displayWidth / 2
                        )

                    imageView.setImageDrawable(ListenerAsyncDrawable(Resources.getSystem(), null, task))
                    // The task arguments are the photo directory, the file name, then width and
                    // height as strings.
                    task.executeOnExecutor(if(existsLocalFile("gs_thumb", thumbFileName)) {localThreadPool} else {s3AcessThreadPool}, "photo", thumbFileName, (displayWidth / 2).toString(), (displayWidth / 2).toString())

                    // 写真のタップ時
                    imageView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {

                                if(isClick) return

                                isClick = true
                                AppsFlyerLib.getInstance().trackEvent(holder.context,"tap_gs_photo",null)

                                // The row and photo index are read back from the view's tag rather
                                // than from captured variables.
                                val tagList = v!!.tag.toString().split("/")

                                val selectPosition = tagList[0]
                                val photoIndex = tagList[1].toInt()

                                // Passes a callback that clears isClick. Until the listener
                                // invokes it, every photo and title tap in all photo adapters is
                                // ignored.
                                growsnapListListener?.onPhotoImageClick(
                                    selectPosition.toInt(),
                                    photoIndex,
                                    growsnapPhotoDataList[photoIndex],
                                    { isClick = false }
                                )
                            }
                    })

                }
            }

        }

        /**
         * 読み込み中のタスクがあればキャンセルする
         * @return 新たに読み込む必要がある場合 true
         */
        private fun cancelWorker(fileName: String, imageView: ImageView): Boolean {
            // Same rule as the grid adapter: returns false only when this view is already loading
            // fileName; otherwise the old loader is cancelled and true is returned.
            val workerTask = AsyncDrawable.getWorkerTask(imageView)
            if(workerTask != null) {
                // 同じファイルを読み込み中の場合
                if(workerTask.fileName == fileName) return false
                imageView.clearAnimation()
                workerTask.cancel(true)
            }
            return true
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        /**
         * The row's dataType is used directly as the view type, so photoDataList only ever
         * produces 1, 2 or 7 here.
         */
        override fun getItemViewType(position: Int): Int {
            return dataList[position].dataType
        }

        /**
         * Bubble text for the fast scroller: the age at the row's event date, measured from
         * childBirthday. It shows whole years from one year up and months below that. Header rows
         * and rows with no date, birthday or age give an empty string.
         */
        override fun getTextToShoInBubble(position: Int, resources: Resources): String {
            val eventDate = dataList[position].growsnapData?.growsnapListData?.eventDate
            if(eventDate != null) {
                val birthday = childBirthday
                if(birthday != null) {
                    val age = getAgeYearMonth(birthday, eventDate)
                    if(age != null) {
                        // 1歳以上は年、それ未満は月で表示
                        return if(age.age > 0) {
                            resources.getString(R.string.growsnap_main_scroll_age_year, age.age.toString())
                        }else {
                            if(age.month >= 0) {
                                resources.getString(R.string.growsnap_main_scroll_age_month, age.month.toString())
                            }else {
                                ""
                            }
                        }
                    }
                }
            }
            return ""
        }

        /**
         * Writes the companion's sort, so the setting applies to every instance. Rows already on
         * screen keep their text until they are bound again.
         */
        fun setSort(sort: Int) {
            jp.co.welvelix.growsnap.GrowsnapFragment.GrowsnapPhotoRecyclerViewAdapter.Companion.sort = sort
        }

        /**
         * Holds either a header spacer or an upload row, depending on viewType.
         */
        class ViewHolder(val context: Context, val view: View, val viewType: Int, val parent: ViewGroup) : RecyclerView.ViewHolder(view) {

            var growsnapListItemTitleBase : LinearLayout? = null // グロスナップ
            var growsnapTitleView : TextView? = null // グロスナップタイトル
            var growsnapListItemEventDate : TextView? = null  // グロスナップ写真の撮影日
            var growsnapListItemChildAge : TextView? = null  // グロスナップ写真撮影時の年齢
            var growsnapListItemHyphen : TextView? = null  // グロスナップ写真と年齢の間のハイフォン
            var pattern : Int = 0   // フォトフレームパターン
            var imageNum : Int = 0 // 写真数
            /**
             * key is the variant last requested from getLayoutViewIdList, in the form
             * count_pattern.
             */
            var key : String? = null

            val toast : Toast

            private var itemLayoutView : LinearLayout? = null

            init {

                when(viewType) {

                    // ヘッダ項目
                    1, 7-> {
                        initHeaderView()
                    }

                    // リスト項目(2)
                    2 -> {
                        initItemView()
                    }

                    else -> {

                    }
                }

                // The defaults 1 and 1 make onViewRecycled use variant 1_1 for a holder that was
                // never bound.
                pattern = 1
                imageNum = 1 // ダミー番号

                // サムネイルに写真が全くないときに表示するメッセージ
                // 表示するメッセージ
                val message = getStringFromResource(R.string.growsnap_main_photo_empty_warn)
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
            }

            /**
             * Headerビューの初期化
             */
            private fun initHeaderView() {

                val resources = context.resources
                val metrics = resources.displayMetrics
                // A spacer 24 dp tall and 10 px wide; at density 3 the height is 72 px.
                val px = (24 * metrics.density).toInt()

                val params = ViewGroup.LayoutParams(10, px)

                view.layoutParams = params

            }

            /**
             * アイテムビューの初期化
             */
            private fun initItemView() {

                val rel = view as LinearLayout
                // 縦に繋がった写真とそのタイトル、そのタイトル部分
                growsnapListItemTitleBase = rel.findViewById<LinearLayout>(R.id.growsnapListItemTitleBase)
                // グロスナップのタイトル
                growsnapTitleView = rel.findViewById<TextView>(R.id.growsnapListItemTitle)
                // 写真の年月日
                growsnapListItemEventDate = rel.findViewById<TextView>(R.id.growsnapListItemEventDate)
                // 写真撮影時の年齢
                growsnapListItemChildAge = rel.findViewById<TextView>(R.id.growsnapListItemChildAge)
                // 写真と年齢の間のハイフン
                growsnapListItemHyphen = rel.findViewById<TextView>(R.id.growsnapListItemHyphen)

            }

            /**
             * 画面幅を求める
             * @return 画面幅
             */
            fun getDisplayWidth(): Int {
                val resources = context.resources
                val metrics = resources.displayMetrics
                return metrics.widthPixels
            }


            /**
             * 画像ImageViewの解放
             */
            fun clearImageView() {

            }

            /**
             * 表示用の年月日文字列を作成
             * @param date 写真撮影又は記録日
             * @return 表示用日付
             */
            fun setListItemEventDate(date : Date?): String {

                // Year is formatted with four digits and month and day with two. Calendar.MONTH
                // starts at 0, so month index 0 becomes 01.
                if(date == null) return ""

                // 年を抽出
                val calendar = Calendar.getInstance()
                calendar.time = date
                val year = String.format(Locale.JAPAN, "%04d", calendar.get(Calendar.YEAR))
                val month = String.format(Locale.JAPAN, "%02d", calendar.get(Calendar.MONTH) + 1)
                val day = String.format(Locale.JAPAN, "%02d", calendar.get(Calendar.DAY_OF_MONTH))


                return context.resources.getString(R.string.growsnap_main_photo_ymd, year, month, day)

            }

            /**
             * 写真を表示するSquareImageViewのリストを返す
             * @param imageNum アップロード写真枚数
             * @param pattern フォトフレームパターン
             * @return  SquareImageViewのリスト
             */
            fun getLayoutViewIdList(imageNum: Int, pattern: Int = 0) :
                    List<SquareImageView> {

                // Selects the views for imageNum photos in the given pattern. Each other variant's
                // container, its first id, is hidden and its image slots cleared; then the
                // matching container is shown and its SquareImageViews are returned in order. Each
                // call walks all 16 variants.
                val imageViewList = mutableListOf<SquareImageView>()

                // １．現在のキーと異なる場合、前に作ったものを削除

                key = "${imageNum}_$pattern"

                val deleteIdList = mutableMapOf<String, List<Int>>()
                // In uploadIdListMap, the first id of each list is the variant's container layout
                // and the rest are its photo slots, one per photo; key 3_2 lists a container and
                // three slots.
                for((k, v) in uploadIdListMap) {
                    if(k != key) {
                        deleteIdList.put(k, v)
                    }
                }

                // 作ってあるオブジェクトを取得し解放する
                for((_, v) in deleteIdList) {
                    for((i, id) in v.withIndex()) {
                        // 表示されるImageViewの場合
                        if(i == 0) {
                            val rel = view.findViewById<View>(id)
                            rel.visibility = View.GONE
                        }else {
                            val imageView = view.findViewById<SquareImageView>(id)
                            imageView.setImageBitmap(null)
                        }
                    }
                }

                // ２．設定すべきImageViewのレイアウトを取得
                val layoutIdList = uploadIdListMap[key!!]
                // An unknown key returns an empty list, so no photo is loaded and every variant
                // stays hidden.
                if(layoutIdList != null) {
                    // IDリストから写真を追加していくレイアウトインスタンスを取得
                    for (id in layoutIdList) {
                        // Any id that is not a SquareImageView is taken as the container and made
                        // visible.
                        val viewById = view.findViewById<View>(id)
                        // ImageViewの場合
                        if(viewById is SquareImageView) {
                            imageViewList.add(viewById)
                        }else {
                            // ViewGroupの場合
                            itemLayoutView = viewById as LinearLayout
                            itemLayoutView!!.visibility = View.VISIBLE
                        }
                    }
                }

                return imageViewList

            }

        }

    }

    /**
     * Pager over tagDataList. Each page shows the tag's name and picture in the centre, with the
     * neighbouring tag names on either side; tapping a neighbour moves the pager to it.
     */
    class TagPagerAdapter(private val tagList: List<TagData>) : PagerAdapter() {
        override fun getCount(): Int = tagList.size

        /**
         * Pages are the inflated views themselves, so isViewFromObject compares by identity and
         * destroyItem removes that view.
         */
        override fun destroyItem(container: ViewGroup, position: Int, o: Any) {
            val view = o as View
            container.removeView(view)
        }

        override fun isViewFromObject(view: View, o: Any): Boolean = view == o

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view: View = LayoutInflater.from(container.context)
                    .inflate(R.layout.growsnap_main_tag_pager,container,false)

            val prevTag: TextView? = view.findViewById(R.id.growsnapMainPrevTag)
            val nextTag: TextView? = view.findViewById(R.id.growsnapMainNextTag)
            val tagData = tagList[position]

            //中央のタグ
            val centerTagName: TextView? = view.findViewById(R.id.growsnapMainCenterTagName)
            centerTagName?.text = tagData.name

            val centerTagThumbnail: RoundRectImageView? = view.findViewById(R.id.growsnapMainCenterTagThumbnail)
            // The thumbnail is cleared first, because a server image arrives later through a
            // callback.
            centerTagThumbnail?.setImageBitmap(null)

            val centerFriendTag: ImageView? = view.findViewById(R.id.growsnapMainCenterFriendTag)

            // A child tag is type 1 with an accountTagId other than -1. It shows the child's
            // stored photo or, when none is stored, one of five bundled assets chosen at random.
            if (tagData.accountTagId != -1 && tagData.type == 1){//お子さまの場合

                centerTagThumbnail?.visibility = View.VISIBLE
                centerFriendTag?.visibility = View.GONE

                if(tagData.photo != ""){ // サーバーに画像の登録がある
                    getFile("child_thumb", tagData.photo, callback = TagThumbnailCallback(centerTagThumbnail))
                }else{
                    // 登録画像がない場合はアセットの画像からランダムに表示
                    val im:InputStream = "child_photo_upload${Random().nextInt(5) + 1}.png".let {
                        // Asset names run from child_photo_upload1.png to child_photo_upload5.png;
                        // use closes the stream after decoding.
                        view.context.resources.assets.open(it)
                    }
                    im.use { centerTagThumbnail?.setImageBitmap(BitmapFactory.decodeStream(it)) }
                }

            }else if(tagData.name == view.context.resources.getString(R.string.growsnap_main_tag_shared)) {// 友達に公開
                // The shared tag, recognised by its name, shows the friend icon instead of a
                // thumbnail.
                centerTagThumbnail?.visibility = View.GONE
                centerFriendTag?.visibility = View.VISIBLE
            }else{
                centerTagThumbnail?.visibility = View.GONE
                centerFriendTag?.visibility = View.GONE
            }

            //左側のタグ
            if(position > 0){

                // The first page has no left neighbour and the last has no right one. Those labels
                // turn invisible and lose their listeners, so a reused page view cannot jump to a
                // missing page.
                val tag = tagList[position - 1]
                prevTag?.visibility = View.VISIBLE
                prevTag?.text = tag.name
                prevTag?.setOnClickListener {
                    (container as ViewPager).setCurrentItem(position - 1,true)
                }
            }else{

                prevTag?.visibility = View.INVISIBLE
                prevTag?.setOnClickListener(null)
            }

            //右側のタグ
            if(position < tagList.size - 1){

                val tag = tagList[position + 1]
                nextTag?.visibility = View.VISIBLE
                nextTag?.text = tag.name
                nextTag?.setOnClickListener {

                    (container as ViewPager).setCurrentItem(position + 1,true)
                }
            }else{

                nextTag?.visibility = View.INVISIBLE
                nextTag?.setOnClickListener(null)
            }

            // The page must be added to the container before it is returned, as PagerAdapter
            // requires.
            container.addView(view)

            return view
        }
    }

    /**
     * おすすめのグロースナップ一覧
     */
    class RecommendGsAdapter(
            private val gsList: List<GrowsnapData>,
            private val orderCallback: (Int) -> Unit
    ) : RecyclerView.Adapter<RecommendGsAdapter.ViewHolder>(){
        /**
         * Starts at 1 and is computed when the adapter is attached to its RecyclerView, before
         * any holder is created.
         */
        private var itemCount: Int = 1

        /**
         * Computes how many cells fit: the usable width is the screen minus 266 dp, divided by 82
         * dp per thumbnail and rounded up. The result is capped at the number of snapshots plus
         * one for the arrow. At 1080 px and density 2, 548 / 164 = 3.34 rounds up to 4, so ten
         * snapshots show three thumbnails and the arrow.
         */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            val density = recyclerView.resources.displayMetrics.density
            //画像枚数積算用
            val photoWidth = 82 * density
            //画面幅に収まる枚数（最後の1つは矢印）
            val scrollWidth = recyclerView.resources.displayMetrics.widthPixels - 266 * density
            itemCount = (min(gsList.size + 1,ceil(scrollWidth / photoWidth).toInt()))
        }

        override fun onCreateViewHolder(parent: ViewGroup, position: Int)
                : ViewHolder {
            val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.growsnap_main_recommend_list, parent, false)

            return ViewHolder(view)
        }
        override fun onBindViewHolder(holder: ViewHolder,
                                      position: Int) {
            // The last cell is always the arrow, so at most itemCount - 1 snapshots are shown.
            if (position == itemCount - 1){//矢印表示

                holder.recommendGs.visibility = View.GONE
                holder.recommendArrow.visibility = View.VISIBLE
                holder.recommendArrow.setOnClickListener {

                    // 0 stands for the arrow; thumbnails pass their accountGrowsnapId instead.
                    orderCallback(0)
                }
            }else{//グロースナップ表示

                holder.recommendGs.visibility = View.VISIBLE
                holder.recommendArrow.visibility = View.GONE

                val fileName = gsList[position].gsThumbnail

                // No image is requested for a null or empty thumbnail name, but the tap handler is
                // still set.
                if(fileName != null && fileName != "") {
                    getFile("gs_thumb", fileName, callback = RecommendGsImageCallback(holder))
                }

                holder.recommendGs.setOnClickListener {
                    AppsFlyerLib.getInstance().trackEvent(holder.recommendGs.context,"tap_home_recommend_calender",null)

                    orderCallback(gsList[position].accountGrowsnapId)
                }
            }
        }

        override fun getItemCount(): Int {
            return itemCount
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view){
            val recommendGs: GrowsnapRoundRectImageView = view.findViewById(R.id.growsnapMainRecommendGrowsnap)
            val recommendArrow: ImageView =  view.findViewById(R.id.growsnapMainRecommendArrow)
        }
    }

 }
