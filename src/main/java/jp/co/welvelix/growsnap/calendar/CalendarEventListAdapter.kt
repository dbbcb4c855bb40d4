/*
 * Binds calendar rows into list items for a RecyclerView, all inflated from one layout. The screen
 * hands rows to setItemList, and onBindViewHolder then reads each row through getItem. For each
 * row it fills the start and end date headers and a nested tag list, and shows or hides the title,
 * edit icon, pickup label and GS button. Clicks go out through the two listener interfaces as an
 * item position. setItemList does not notify the adapter itself, so refreshing the list after new
 * data is up to the caller.
 */
package jp.co.welvelix.growsnap.calendar

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import java.util.Date
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.db.model.TagData

class CalendarEventListAdapter(
    private val context: Context,
    private val presenter: CalendarContract.Presenter
) : RecyclerView.Adapter<CalendarEventListAdapter.ViewHolder>() {

    /**
     * Looks up every child view once when the holder is created, so binding reuses these
     * references instead of searching the view tree again for each row.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerDateFromView = itemView.findViewById<TextView>(R.id.calenderEventDateFrom)
        val headerDateToView = itemView.findViewById<TextView>(R.id.calenderEventDateTo)
        val tagRecyclerView = itemView.findViewById<RecyclerView>(R.id.calenderEventTagRecyclerView)
        val titleView = itemView.findViewById<TextView>(R.id.calendarEventTitle)
        val editView = itemView.findViewById<ImageView>(R.id.calendarEventEditIcon)
        val gsLayout = itemView.findViewById<ConstraintLayout>(R.id.calendarItemGsLayout)
        val gsButton = itemView.findViewById<ImageView>(R.id.calendarItemGsButton)
        val calendarItemEventLayout = itemView.findViewById<ConstraintLayout>(R.id.calendarItemEventLayout)
        val calendarItemGsLabel = itemView.findViewById<TextView>(R.id.calendarItemGsLabel)
        val calendarEventRowView = itemView.findViewById<ConstraintLayout>(R.id.calendarEventRowView)
        val pickupLabel = itemView.findViewById<TextView>(R.id.calendarEventPickupLabel)
    }

    companion object {
        // カレンダーイベントリストの種類定数

        const val EVENT_TYPE_CALENDAR = 0
        /**
         * These match the values of CalendarRowData.type and are returned by getItemViewType, but
         * onCreateViewHolder ignores viewType, so every type gets the same layout.
         */
        const val EVENT_TYPE_GS = 1
        const val EVENT_TYPE_SHARE_GS = 2

        /** リストヘッダー曜日（日曜始まり） */
        val headerWeeks = listOf("日", "月", "火", "水", "木", "金", "土")
    }

    /** カレンダーイベントリスト用データクラス */
    data class CalendarRowData(
        var accountCalendarId: Int = -1,
        var calendarListId: Int = 0,
        var type: Int = 0,
        var startDate: Date? = null,
        var finishDate: Date? = null,
        var name: String = "",
        var designCategoriesId: Int = 0,
        var accountTagId: List<TagData>? = null,
        var personLang: String? = "",
        var accountGrowsnapId: Int = 0,
        var recommendFlg: Int = 0
    )

    interface OnEventItemClickListener {
        fun onClick(view: View, position: Int)
    }

    interface OnEventGsClickListener {
        fun onClick(view: View, position: Int)
    }

    /**
     * Held by the adapter as its own copy, because setItemList copies the list with toMutableList;
     * later edits to the caller's list are not seen here.
     */
    private var eventList: MutableList<CalendarRowData> = mutableListOf()
    private var onEventItemClickListener: OnEventItemClickListener? = null
    private var onEventGsClickListener: OnEventGsClickListener? = null

    /** イベントリストの設定 */
    fun setItemList(list: List<CalendarRowData>) {
        // Only swaps the backing list; notifyDataSetChanged or a similar call is still needed
        // before the RecyclerView redraws.
        eventList = list.toMutableList()
    }

    /** 選択イベントデータの取得 */
    fun getItem(position: Int): CalendarRowData = eventList[position]

    /**
     * Uses the row's accountCalendarId, so every row that keeps the default of -1 gets the same
     * id, -1.
     */
    override fun getItemId(position: Int): Long = getItem(position).accountCalendarId.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.calendar_event_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val ctx = holder.itemView.context

        // タグのリストをセット
        holder.tagRecyclerView.adapter = TagListAdapter(
            context,
            getItem(position).accountTagId?.filter { it.type == 1 } ?: emptyList()
        ).apply {
            // Only tags whose type is 1 are passed to the nested adapter; a null tag list becomes
            // an empty one.
            setOnTagItemClickListener(object : TagListAdapter.OnTagItemClickListener {
                override fun onClick(view: View, position: Int) {
                    // Reads the holder's position when the tap happens, not the position it was
                    // bound with; this can be NO_POSITION (-1) if the holder is no longer
                    // attached.
                    val mPosition = holder.adapterPosition
                    onEventItemClickListener?.onClick(view, mPosition)
                }
            })
        }
        // The adapter was just set, so itemCount is null only in theory; in practice the nested
        // list is hidden when no type-1 tags remain.
        if (holder.tagRecyclerView.adapter?.itemCount != null && holder.tagRecyclerView.adapter?.itemCount != 0) {
            holder.tagRecyclerView.visibility = View.VISIBLE
        } else {
            holder.tagRecyclerView.visibility = View.GONE
        }

        // 日付のヘッダー
        if (getItem(position).startDate != null) {
            // 日付を表示用に変形
            val cal = Calendar.getInstance()
            // The force unwrap is guarded by the null check just above.
            cal.time = getItem(position).startDate!!
            // Calendar.MONTH is zero-based, so March gives 2, and 2 + 1 prints as 3.
            val month = cal.get(Calendar.MONTH) + 1
            val date = cal.get(Calendar.DATE)
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives indexes
            // 0 to 6 into headerWeeks; Wednesday, for example, gives 4 - 1 = 3.
            val week = cal.get(Calendar.DAY_OF_WEEK) - 1

            // 日付ヘッダーの表示
            holder.headerDateFromView.text = ctx.getString(
                R.string.calendar_event_list_header,
                month,
                date,
                headerWeeks[week]
            )
        }
        // Date equality compares exact milliseconds, so the end header appears whenever the finish
        // differs from the start at all, even on the same day.
        if (getItem(position).finishDate != null &&
            getItem(position).startDate != getItem(position).finishDate) {
            // 日付を表示用に変形
            val cal = Calendar.getInstance()
            cal.time = getItem(position).finishDate!!
            val month = cal.get(Calendar.MONTH) + 1
            val date = cal.get(Calendar.DATE)
            val week = cal.get(Calendar.DAY_OF_WEEK) - 1

            // 日付ヘッダーの表示
            holder.headerDateToView.text = ctx.getString(
                R.string.calendar_event_list_header_range,
                month,
                date,
                headerWeeks[week]
            )
            holder.headerDateToView.visibility = View.VISIBLE
        } else {
            holder.headerDateToView.visibility = View.GONE
        }

        // 本文のタイトルをセット
        holder.titleView.text = getItem(position).name
        // A row that already has a GS (id greater than 0) hides the edit icon, and every other row
        // shows it.
        if (getItem(position).accountGrowsnapId > 0) {
            holder.editView.visibility = View.GONE
        } else {
            holder.editView.visibility = View.VISIBLE
        }

        // PickUpのラベルを出すかどうか
        if(getItem(position).accountGrowsnapId <= 0 &&
            ((getItem(position).calendarListId > 0) || (getItem(position).recommendFlg == 1))){
            // The pickup label needs no GS and either a calendarListId above 0 or recommendFlg
            // equal to 1; for example, GS id 0 with list id 5 shows it, while GS id 3 with list id
            // 5 hides it.
            holder.pickupLabel.visibility = View.VISIBLE
        } else {
            holder.pickupLabel.visibility = View.GONE
        }

        // GSの有無をチェック
        if (getItem(position).accountGrowsnapId > 0) {
            // GSあり
            holder.gsButton.setImageResource(R.drawable.ic_growsnap)
            // SRC_IN redraws the icon's opaque pixels in dark grey, so the GS icon appears as a
            // flat grey shape.
            holder.gsButton.setColorFilter(
                ContextCompat.getColor(ctx, R.color.colorDarkGrey),
                PorterDuff.Mode.SRC_IN
            )
            holder.calendarItemGsLabel.text = getStringFromResource(R.string.calendar_gs_detail)
            holder.calendarItemGsLabel.setTextColor(
                ContextCompat.getColor(
                    ctx,
                    R.color.colorDarkGrey
                )
            )
        } else {
            // GSなし
            holder.gsButton.setImageResource(R.drawable.ic_icon_menu_create)
            // Holders are recycled, so the tint has to be cleared here; otherwise a create icon
            // bound after a GS row would keep the grey filter.
            holder.gsButton.colorFilter = null
            holder.calendarItemGsLabel.text = getStringFromResource(R.string.calendar_gs_create)
            holder.calendarItemGsLabel.setTextColor(
                ContextCompat.getColor(
                    ctx,
                    R.color.colorMenu
                )
            )
        }

        // イベントリスナーのセット
        holder.gsLayout.setOnClickListener { view ->
            onEventGsClickListener?.onClick(view, position)
        }
        // The three GS areas capture the bind-time position, unlike the tag click, which reads
        // adapterPosition when tapped.
        holder.gsButton.setOnClickListener { view ->
            onEventGsClickListener?.onClick(view, position)
        }
        holder.calendarItemGsLabel.setOnClickListener { view ->
            onEventGsClickListener?.onClick(view, position)
        }
        // The title, event area and whole row all report to the item listener, so a tap anywhere
        // outside the GS area counts as an item click.
        holder.titleView.setOnClickListener { view ->
            onEventItemClickListener?.onClick(view, position)
        }
        holder.calendarItemEventLayout.setOnClickListener { view ->
            onEventItemClickListener?.onClick(view, position)
        }
        holder.calendarEventRowView.setOnClickListener { view ->
            onEventItemClickListener?.onClick(view, position)
        }
    }

    /**
     * A type outside 0 to 2 falls through to the base class, which returns 0, the same value as
     * EVENT_TYPE_CALENDAR.
     */
    override fun getItemViewType(position: Int): Int = when {
        getItem(position).type == 0 -> {
            EVENT_TYPE_CALENDAR
        }
        getItem(position).type == 1 -> {
            EVENT_TYPE_GS
        }
        getItem(position).type == 2 -> {
            EVENT_TYPE_SHARE_GS
        }
        else -> {
            super.getItemViewType(position)
        }
    }

    /**
     * Counts the adapter's own copy, so it changes only after setItemList.
     */
    override fun getItemCount(): Int {
        return eventList.size
    }

    /**
     * Only one GS listener is kept, and each call replaces the last; taps before any listener is
     * set are dropped by the safe call.
     */
    fun setOnEventGsClickListener(listener: OnEventGsClickListener) {
        this.onEventGsClickListener = listener
    }

    /**
     * Shared by row taps and nested tag taps; a new call replaces the earlier listener.
     */
    fun setOnEventItemClickListener(listener: OnEventItemClickListener) {
        this.onEventItemClickListener = listener
    }
}
