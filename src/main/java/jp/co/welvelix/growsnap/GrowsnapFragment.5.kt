package jp.co.welvelix.growsnap

import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appsflyer.AppsFlyerLib
import java.util.Calendar
import java.util.Date
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.getFile
import jp.co.welvelix.growsnap.component.RecyclerFastScroller
import jp.co.welvelix.growsnap.listener.GrowsnapFragmentListener
import jp.co.welvelix.growsnap.utils.SharedPrefUtil
import jp.co.welvelix.growsnap.utils.appComponent

class GrowsnapFragment : BaseFragmentV4() {

    /**
     * When no listener is set, taps still send their tracking event but trigger nothing else.
     */
    internal var growsnapFragmentListener: GrowsnapFragmentListener? = null

    //recyclerviewの表示位置情報
    private var gsMonthOffset = 0
    private var gsMonthPos = 0
    private var photoOffset = 0
    private var photoPos = 0

    //カレンダーセット：前回注文コンテンツ
    //return (前回注文登録日)
    private fun setPrevCalendar() : Date? {
        val old = Calendar.getInstance()
        val gs = GrowsnapApplication.getInstance()

        val prevOrderData = appComponent()?.productCalendarDao()?.selectOrderCalendar(gs.user.accountListId)

        // Without a context nothing on screen changes, but the order date is still returned.
        context?.let { context ->
            val prevThumbUrls = prevOrderData?.niOrderGsThumb?.split("/") ?: listOf()
            // The previous calendar is shown only when an order row exists, calendarOrderLimit is
            // null and the thumbnail string is not empty. Otherwise the "no calendar" panel and
            // its prompt label are shown.
            if (prevOrderData != null && prevOrderData.calendarOrderLimit == null && prevOrderData.niOrderGsThumb != "" && prevThumbUrls.isNotEmpty()) {

                //カレンダーに登録されたコンテンツがあった場合

                this.requireView().findViewById<ConstraintLayout>(R.id.growsnapMainNoPrevCalendar).visibility = View.GONE
                this.requireView().findViewById<GrowsnapRoundRectImageView>(R.id.growsnapMainPrevCalendar).visibility = View.VISIBLE

                val params = this.requireView().findViewById<GrowsnapRoundRectImageView>(R.id.growsnapMainPrevCalendar).layoutParams
                // The image is 146dp wide, converted to pixels, and its height keeps a 795:1112
                // ratio. Both sides are rounded up. At density 2.0 the width is 292px and the
                // height is ceil(1.3987 × 292) = ceil(408.4) = 409px.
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

                // The file name is everything after the first path segment and its slash. For
                // "a/b/c.jpg", prevThumbUrls[0] is "a", splitting on "a/" gives ["", "b/c.jpg"],
                // and the file name is "b/c.jpg".
                val url = prevOrderData.niOrderGsThumb?.split(prevThumbUrls[0] + "/")
                val filename = (url?.get(1)) ?: ""

                getFile(prevThumbUrls[0], filename) { file ->
                    this.requireView().findViewById<GrowsnapRoundRectImageView>(R.id.growsnapMainPrevCalendar)
                        .setImageBitmap(BitmapFactory.decodeFile(file?.path))
                }

            } else {
                this.requireView().findViewById<ConstraintLayout>(R.id.growsnapMainNoPrevCalendar).visibility = View.VISIBLE
                this.requireView().findViewById<GrowsnapRoundRectImageView>(R.id.growsnapMainPrevCalendar).visibility = View.GONE

                this.requireView().findViewById<ConstraintLayout>(R.id.growsnapMainNoPrevCalendar).setOnClickListener(SetPrevCalendarClickListener(this, context))

                val coachFlg = SharedPrefUtil(context).getOrderCoachFinish(gs.user.accountListId)
                val d = old.get(Calendar.DATE)
                // An unfinished coach flag always wins. After that the label depends on today's
                // day of the month: 1–4, 5–14 and 15–31 each get their own text.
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
        // The register date is returned even when the calendar itself is hidden or the context is
        // null. It is null only when there is no order row.
        return prevOrderData?.registerDate
    }

    //注文済みGS判定
    internal fun setRecommendGS(prevOrderDate: Date?) {
        val gs = GrowsnapApplication.getInstance()

        val gsList = (appComponent()?.growsnapListDao()?.selectSortByUpdateDate(gs.user.accountListId) ?: listOf())
        val shareGsList = (appComponent()?.sharedGrowsnapDao()?.selectSortByUpdateDate(gs.user.accountListId) ?: listOf())

        // Shared and own lists are joined before sorting, so the comparator orders both together.
        val sortedList = (shareGsList + gsList).sortedWith(SetRecommendGSComparator())
        // Type 2 entries are always dropped. With a previous order date, only entries updated
        // strictly after it are kept, and entries with a null update date are dropped too.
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
                layoutManager = RecommendGsLayoutManager(this, this.context, LinearLayoutManager.HORIZONTAL, false)
                setHasFixedSize(true)
                // The position passed to the listener is an index into filterList, the filtered
                // and sorted list.
                adapter = RecommendGsAdapter(filterList) { position ->
                    growsnapFragmentListener?.onOrderCalendar(position)
                }
                addItemDecoration(RecommendGsItemDecoration())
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
                        growsnapFragmentListener?.onCalendarClick(1, noGSEvent)
                    }
                })
            }
        }
    }

    private fun setPhotoRecyclerEvent() {
        this.requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                //現在見えているのはどのviewなのか
                val layoutManager = this@GrowsnapFragment.requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerPhotoView).layoutManager
                if (layoutManager is LinearLayoutManager) {
                    // findFirstVisibleItemPosition gives -1 when nothing is laid out, so an empty
                    // list hides the handle like position 0 does.
                    photoPos = (layoutManager as LinearLayoutManager?)!!.findFirstVisibleItemPosition()
                    // The fast-scroll handle appears only once the first item has scrolled out of
                    // view.
                    if (photoPos > 0) {
                        this@GrowsnapFragment.requireView().findViewById<RecyclerFastScroller>(R.id.growsnapFastScrollBar).showHandle()
                        if (this@GrowsnapFragment.requireView().findViewById<RecyclerFastScroller>(R.id.growsnapFastScrollBar).isHnadleHideJobActiveOrNull()) {
                            this@GrowsnapFragment.requireView().findViewById<RecyclerFastScroller>(R.id.growsnapFastScrollBar).startHnadleHideJob()
                        }
                    } else {
                        this@GrowsnapFragment.requireView().findViewById<RecyclerFastScroller>(R.id.growsnapFastScrollBar).hideHandle()
                    }
                    val v = recyclerView.getChildAt(0)
                    // The offset is the first child's top relative to the top padding. It is
                    // negative while that child is partly scrolled off, and 0 when there are no
                    // children. Together with photoPos it records the exact scroll spot.
                    photoOffset = if (v == null) 0 else v.top - recyclerView.paddingTop
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The scroll flag is cleared only when scrolling comes fully to rest, not
                    // while dragging or settling.
                    this@GrowsnapFragment.requireView().findViewById<RecyclerFastScroller>(R.id.growsnapFastScrollBar).setScrollNow(false)
                }
            }
        })
    }

    private fun setMonthGrowsnapRecyclerEvent() {
        this.requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                //現在見えているのはどのviewなのか
                val layoutManager = this@GrowsnapFragment.requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsMonthView).layoutManager
                if (layoutManager is LinearLayoutManager) {
                    gsMonthPos = (layoutManager as LinearLayoutManager?)!!.findFirstVisibleItemPosition()
                    val v = recyclerView.getChildAt(0)
                    // The same position and offset pair is kept for the month list.
                    gsMonthOffset = if (v == null) 0 else v.top - recyclerView.paddingTop
                }
            }
        })
    }

    companion object {

        private const val ARGS_FILD_ID = "tagPosition"

        /**
         * This overload sets no arguments, so "tagPosition" is absent for fragments made here.
         */
        fun newInstance(): GrowsnapFragment {
            return GrowsnapFragment()
        }

        fun newInstance(tagPosition: Int): GrowsnapFragment {
            val fragment = GrowsnapFragment()
            val bundle = Bundle().apply {
                // The tag position is stored under "tagPosition" so it survives fragment
                // re-creation.
                putInt(ARGS_FILD_ID, tagPosition)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
