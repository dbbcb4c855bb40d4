package jp.co.welvelix.growsnap

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appsflyer.AppsFlyerLib
import java.util.ArrayList
import java.util.Date
import jp.co.welvelix.growsnap.component.GlobalProgress
import jp.co.welvelix.growsnap.layoutmanager.GsMainLayoutManager
import jp.co.welvelix.growsnap.listener.GrowsnapFragmentListener
import kotlinx.coroutines.Job

// This file shows part 6 of the GrowsnapFragment class: its list and tab setup,
// the list view switching, and the lifecycle callbacks with a small data holder.
// Members used here but declared in other parts:
//   fun onResume()
//   fun changeListView()
//   class GrowsnapMainDataSet
//   class GrowsnapMainRecyclerViewAdapter : RecyclerView.Adapter<GrowsnapMainRecyclerViewAdapter.ViewHolder>
//   class GrowsnapMonthRecyclerViewAdapter : RecyclerView.Adapter<GrowsnapMonthRecyclerViewAdapter.BodyViewHolder>
//   class GrowsnapPhotoRecyclerViewAdapter : RecyclerView.Adapter<GrowsnapPhotoRecyclerViewAdapter.ViewHolder>
//   fun setChildBirthday(childBirthday: Date)
//   fun setGrowsnapListListener(growsnapListListener: GrowsnapListListener)
//   fun setSort(sortValue: Int)
class GrowsnapFragment : BaseFragmentV4() {

    private var job: Job? = null

    private var globalProgress: GlobalProgress? = null

    internal var photoDataList = ArrayList<GrowsnapMainDataSet>()
    private var photoPos = 0

    private var gsDataList1 = ArrayList<GrowsnapMainDataSet>()
    private var gsListPos1 = 0
    private var gsListOffset1 = 0

    private var gsMonthList = ArrayList<GrowsnapMainDataSetList>()

    internal var currentTagDataPosition = 1


    // 表示中のリスト(photo:アップロード gs:グロースナップ month:月単位)
    private var currentView = "gs"

    private var searchGrowsnapIdArray: IntArray? = null
    private var isSearchMode = false



    //=======================================================
    // リスナーの定義
    //=======================================================

    // アタッチ先のリスナー
    internal var growsnapFragmentListener: GrowsnapFragmentListener? = null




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
                            val lman = gsLayoutManager1 as GsMainLayoutManager

                            // positionを保存
                            if (lman.getFirstVisiblePosition() >= 0) {
                                gsListPos1 = lman.getFirstVisiblePosition()
                                // The upload list position is also set from the growsnap list, so
                                // both share the same scroll index.
                                photoPos = lman.getFirstVisiblePosition()
                            }
                            // Offset is how far the first child's top sits from the padded top of
                            // the list, for example a top of 40 with a paddingTop of 16 stores 24.
                            // With no child on screen it falls back to 0.
                            gsListOffset1 = view?.top?.minus(requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1).paddingTop) ?: 0

                        }
                    }
                }
        )

    }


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

        // Any mode other than "photo" or "gs" falls into the month branch, so an unknown string
        // shows the month list.
        when (viewMode) {
            // ●アップロード一覧表示
            "photo" -> {
                requireView().findViewById<LinearLayout>(R.id.growsnapMainUploadTabView).isSelected = true
                // The selected tab icon gets one tint and the other two get another; SRC_ATOP
                // keeps the icon shape and replaces its color.
                requireView().findViewById<ImageView>(R.id.growsnapMainUploadTabImageView).setColorFilter(Color.parseColor("#017AFF"), PorterDuff.Mode.SRC_ATOP)

                requireView().findViewById<LinearLayout>(R.id.growsnapMainCompleteTabView).isSelected = false
                requireView().findViewById<ImageView>(R.id.growsnapMainCompleteTabImageView).setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.SRC_ATOP)

                requireView().findViewById<LinearLayout>(R.id.growsnapMainMonthTabView).isSelected = false
                requireView().findViewById<ImageView>(R.id.growsnapMainMonthTabImageView).setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.SRC_ATOP)

                // 表示リストをリセット
                requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView).layoutManager?.scrollToPosition(0)

                // currentView is already updated above, so changeListView sees the new mode.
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
        growsnapMainRecyclerGsView1.layoutManager = layoutManager1

        // Adapterをセット
        growsnapMainRecyclerGsView1.setHasFixedSize(true)
        // The second flag is true only when currentTagDataPosition is 0; with its starting value
        // of 1 it is false.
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
        // Sort order is set to 0 before the adapter is attached to the list.
        adapter.setSort(0)
        requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView).adapter = adapter
        // The child birthday is set to the current time when this list is built.
        adapter.setChildBirthday(Date())
        adapter.setGrowsnapListListener(
                GrowsnapPhotoListListener(this@GrowsnapFragment)
        )

    }


    private fun createRecyclerViews() {
        // Each of the three lists keeps 3 off-screen item views before they go back to the shared
        // pool.
        requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView).setItemViewCacheSize(3)
        requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1).setItemViewCacheSize(3)
        requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView).setItemViewCacheSize(3)
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Search mode depends only on whether the argument is present, so an empty array still
        // turns search mode on.
        searchGrowsnapIdArray = arguments?.getIntArray("searchGrowsnapIdArray")
        isSearchMode = searchGrowsnapIdArray != null


        // A new Job is created on each onCreate.
        job = Job()

        // If no context is available yet, globalProgress stays null.
        context?.let { globalProgress = GlobalProgress(it) }

    }


    /**
     * Only stores the search ids and mode; nothing is reloaded until the fragment resumes.
     */
    fun settingSearch(growsnapIdArray: IntArray?){
        searchGrowsnapIdArray = growsnapIdArray
        isSearchMode = searchGrowsnapIdArray != null
    }


    fun search(growsnapIdArray: IntArray?){
        searchGrowsnapIdArray = growsnapIdArray
        isSearchMode = searchGrowsnapIdArray != null
        // Unlike settingSearch, this reloads the lists right away by calling onResume directly.
        onResume()
    }




    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_growsnap, container, false)
    }



    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The listener is only set when the host implements GrowsnapFragmentListener; otherwise it
        // stays null and callers must check it.
        if (context is GrowsnapFragmentListener) {
            growsnapFragmentListener = context
        }
    }


    override fun onDetach() {
        super.onDetach()

        // Cleared on detach so the fragment does not keep a reference to the old host.
        growsnapFragmentListener = null
    }


    /**
     * dataList may be null, which is its default when no list is given.
     */
    data class GrowsnapMainDataSetList(
            var dataType: Int,
            var year: Int,
            var month: Int,
            var dataList: ArrayList<GrowsnapMainDataSet>? = null)

    interface ScrollOnContentsListener {
        fun onScrollView(childeName: String)
    }


    fun refreshData() {
    }

}
