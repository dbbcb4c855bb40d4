package jp.co.welvelix.growsnap

import com.appsflyer.AppsFlyerLib
import com.google.android.material.appbar.AppBarLayout
import java.util.Calendar
import java.util.Random
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.db.model.GrowsnapData
import jp.co.welvelix.growsnap.db.model.GrowsnapMainData
import jp.co.welvelix.growsnap.db.model.TagData
import jp.co.welvelix.growsnap.listener.GrowsnapFragmentListener
import jp.co.welvelix.growsnap.utils.appComponent
import jp.co.welvelix.growsnap.utils.formatMMDD
import jp.co.welvelix.growsnap.utils.getRequestOptions
import jp.co.welvelix.growsnap.utils.loadUrlOnFragment
import kotlin.math.abs
import kotlinx.android.synthetic.main.fragment_growsnap.*

class GrowsnapFragment : BaseFragmentV4() {

    internal var growsnapFragmentListener: GrowsnapFragmentListener? = null
    private var tmpSortValue = 0

    private var gsMonthList: ArrayList<GrowsnapMainDataSetList> = ArrayList() // グロースナップ一覧

    internal val tagDataList = ArrayList<TagData>()

    // Groups the list into one section per calendar month. Only adjacent items are merged, so the
    // input must already be ordered by the same date used below. Otherwise one month gets several
    // sections. Sections are appended to gsMonthList, which is not cleared here. A null or empty
    // list adds nothing.
    private fun createGsMonthList(growsnapList: List<GrowsnapMainData>?) {
        val dataSetList = ArrayList<GrowsnapMainDataSet>()

        var prevYear = 0
        var prevMonth = 0

        // カレンダー情報作成
        val cal = Calendar.getInstance()

        growsnapList?.forEach {

            it.let {main->
                // 0: イベント日順、それ以外: 更新日順
                when(tmpSortValue){
                    // The grouping date must follow the sort key: event date for 0, update date
                    // otherwise.
                    0 -> { cal.time = main.growsnapListData.eventDate }
                    else -> { cal.time = main.growsnapListData.updateDate }
                }

                // 前年・前月と比較して、一覧リストを生成・追加するフラグ更新
                // 月が変わったらヘッダーを重ねる
                if (prevYear != cal.get(Calendar.YEAR)) {
                    if (dataSetList.size > 0) {
                        // Copied because dataSetList is cleared and reused for the next month.
                        val dataSetListTmp = ArrayList<GrowsnapMainDataSet>(dataSetList)
                        // prevMonth still holds the old month here, so the flushed section keeps
                        // its own year and month. Once this block empties dataSetList, the month
                        // check below cannot flush again.
                        gsMonthList.add(GrowsnapMainDataSetList(1, prevYear, prevMonth, dataSetListTmp))
                    }
                    dataSetList.clear()
                    prevYear = cal.get(Calendar.YEAR)
                }
                // Calendar.MONTH is zero-based, so +1 gives 1..12. The initial 0 therefore always
                // counts as a change on the first item.
                if (prevMonth != cal.get(Calendar.MONTH) + 1) {
                    if (dataSetList.size > 0) {
                        val dataSetListTmp = ArrayList<GrowsnapMainDataSet>(dataSetList)
                        gsMonthList.add(GrowsnapMainDataSetList(1, prevYear, prevMonth, dataSetListTmp))
                    }
                    dataSetList.clear()
                    prevMonth = cal.get(Calendar.MONTH) + 1
                }

                dataSetList.add(GrowsnapMainDataSet(viewType = 3, growsnapMainData =  it, clickListener = {growsnapId ->
                    growsnapFragmentListener?.onReplaceFragment(growsnapId)
                }, soldLabel = main.valid))
            }
        }

        // The last month has no following change to flush it, so it is added here.
        if (dataSetList.size > 0) {
            val dataSetListTmp = ArrayList<GrowsnapMainDataSet>(dataSetList)
            gsMonthList.add(GrowsnapMainDataSetList(1, prevYear, prevMonth, dataSetListTmp))
        }
    }

    // タグリスト作成
    internal fun setTagListData(){
        tagDataList.clear()
        var growsnapList: List<GrowsnapData>? = null

        val accountListId = GrowsnapApplication.instance.user_2.accountListId

        val tempTagDataList = appComponent(this)?.tagDao()?.selectAll(accountListId) ?: emptyList()

        // Fixed order: shared, all, then child tags, then type 2 tags. A tag matching both filters
        // is listed twice.
        val baseTagList: MutableList<TagData> = mutableListOf()
        val sharedTag = TagData()
        sharedTag.name = resources.getString(R.string.growsnap_main_tag_shared)
        baseTagList.add(sharedTag)
        val allTag = TagData()
        allTag.name = resources.getString(R.string.growsnap_main_tag_all)
        baseTagList.add(allTag)

        baseTagList.addAll(tempTagDataList.filter { it.childrenFlg == 1 })
        baseTagList.addAll(tempTagDataList.filter { it.type == 2 })

        tagDataList.let { list ->
            baseTagList.forEach {

                it.let { tagData ->

                    tagData.unselectedImageNumber = Random().nextInt(5) + 1

                    // The shared entry is recognised by its display name, so any tag with the same
                    // name takes this branch.
                    if (tagData.name == resources.getString(R.string.growsnap_main_tag_shared)) {
                        growsnapList =
                            when (tmpSortValue) {
                                0 -> {
                                    appComponent(this)?.sharedGrowsnapDao()
                                        ?.selectSortByEventDate(accountListId)
                                }
                                else -> {
                                    appComponent(this)?.sharedGrowsnapDao()
                                        ?.selectSortBySharedDate(accountListId)
                                }
                            }
                    } else {
                        // The all entry is recognised only by a negative accountTagId.
                        if (tagData.accountTagId < 0) { // 全てのグロースナップ
                            growsnapList = when (tmpSortValue) {
                                0 -> {
                                    ((appComponent(this)?.sharedGrowsnapDao()?.selectSortByEventDate(accountListId) ?: emptyList()) + (appComponent(this)?.growsnapListDao()?.selectSortByEventDate(accountListId) ?: emptyList())).sortedByDescending { it.eventDate }
                                }
                                else -> {
                                    ((appComponent(this)?.sharedGrowsnapDao()?.selectSortByUpdateDate(accountListId) ?: emptyList()) + (appComponent(this)?.growsnapListDao()?.selectSortByUpdateDate(accountListId) ?: emptyList())).sortedByDescending { it.uploadDatetime }
                                }
                            }
                        } else {
                            growsnapList =
                                when (tmpSortValue) {
                                    0 -> {
                                        appComponent(this)?.growsnapListDao()
                                            ?.selectByTagIdSortByEventDate(
                                                accountListId,
                                                tagData.accountTagId
                                            )
                                    }
                                    else -> {
                                        appComponent(this)?.growsnapListDao()
                                            ?.selectByTagIdSortByUpdateDate(
                                                accountListId,
                                                tagData.accountTagId
                                            )
                                    }
                                }
                        }
                    }

                    val tempGrowsnapList = ArrayList<GrowsnapMainData>()
                    growsnapList?.forEach {

                        it.let {g->
                            val photoList = appComponent(this)?.growsnapListPhotoDao()?.selectByGrowsnapId(g.accountGrowsnapId)  ?: emptyList()
                            val growsnapTagList = appComponent(this)?.growsnapListTagDataDao()?.selectByGrowsnapId(g.accountGrowsnapId) ?: emptyList()

                            tempGrowsnapList.add(
                                GrowsnapMainData(g, photoList, growsnapTagList,
                                    (photoList.isNotEmpty())
                                )
                            )
                        }
                    }
                    // If a DAO is unavailable, growsnapList is null and the tag gets an empty
                    // list.
                    tagData.growsnapList = tempGrowsnapList
                    list.add(tagData)
                }
            }
        }
    }

    // 高速スクロールのリスナーセット
    private fun setFastScroll(){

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
        growsnapMainHeader.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout: AppBarLayout?, offset: Int ->
            // ヘッダーが完全に表示されているときだけリフレッシュ可能にする
            growsnapMainSwipeRefreshLayout.isEnabled = (abs(offset).toFloat() / growsnapMainHeader.totalScrollRange) == 0f
        })

        growsnapMainSwipeRefreshLayout.setOnRefreshListener{
            growsnapMainSwipeRefreshLayout.isRefreshing = false
        }

    }

    private fun setCampaignBanner(){

        val bannerInfo = appComponent(this)?.campaignBannerDao()?.select()
        bannerInfo?.image?.let {
            if(it != ""){

                // Inserts "_thumbnail" in place of "*" so the thumbnail variant is loaded.
                val imagePath = it.replace("*","_thumbnail")
                val options = getRequestOptions()

                growsnapMainNengaBanner.loadUrlOnFragment(this,imagePath,options)
            }
        }
        // The listener is set even when no image was loaded. The location is read again at tap
        // time and is "" when there is none.
        growsnapMainNengaBanner.setOnClickListener {
            val afValue = "tap_home_banner"
            AppsFlyerLib.getInstance().trackEvent(context, afValue, null)// AF
            val locationInfo = appComponent(this)?.campaignBannerDao()?.select()?.location ?: ""
            growsnapFragmentListener?.onClickCampaignBanner(locationInfo)
        }
    }

    private fun setCalendarRecomend(){

        //カレンダーのセット
        val _cal = Calendar.getInstance()
        growsnapMainCalendarYear.text =
            _cal.get(Calendar.YEAR).toString()
        growsnapMainCalendarDate.text = _cal.formatMMDD()
        // DAY_OF_WEEK runs from 1 (Sunday) to 7. The -1 below indexes 0..6, so day_of_week needs
        // seven entries starting with Sunday.
        val dayWeekCalendar: Int = _cal.get(Calendar.DAY_OF_WEEK)

        var dayOfWeek = resources.getStringArray(R.array.day_of_week)

        growsnapMainCalendarDay.text = resources.getString(R.string.growsnap_main_day_of_week,dayOfWeek[dayWeekCalendar - 1])

        // CP
        setCampaignBanner()

        // おすすめグロースナップの一覧保持
        setRecommendGS(setPrevCalendar())

        setNoGSEventView()

    }
    
}
