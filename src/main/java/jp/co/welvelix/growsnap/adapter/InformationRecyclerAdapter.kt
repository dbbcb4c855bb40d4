/*
 * Shows notification entries as list rows, one inflated information_item row per entry, and binds
 * only CustomerNotificationData and NewsNotificationData entries. Entries of any other type leave
 * the row untouched. Both branches fill the same holder fields: title, summary, a month/day date
 * label, an icon loaded from a URL, and an unread mark. A row is clickable only when its list id
 * is positive. A click reports an analytics event, then calls openCallback with the row position,
 * then tells the listener whether the entry was news and passes its id.
 */
package jp.co.welvelix.growsnap.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.appsflyer.AppsFlyerLib

import java.util.Calendar

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.db.model.CustomerNotificationData
import jp.co.welvelix.growsnap.db.model.NewsNotificationData
import jp.co.welvelix.growsnap.listener.InformationListener
import jp.co.welvelix.growsnap.utils.getRequestOptions
import jp.co.welvelix.growsnap.utils.loadUrlOnContext

/**
 * The type parameter T is not constrained, so the type checks in onBindViewHolder decide how each
 * entry is drawn.
 */
class InformationRecyclerAdapter<T> (private val context: Context, private val dataList: List<T>, private val informationListener: InformationListener?, private val openCallback: (Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Every row uses the same layout, whatever the viewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.information_item, parent, false)
        return InformationDataHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList[position]
        if (holder is InformationRecyclerAdapter.InformationDataHolder && item is CustomerNotificationData) {
            // A click listener is set or cleared on every bind, so a recycled row never keeps the
            // handler of an entry it showed before.
            if (item.notificationCustomerListId > 0) {
                holder.item.setOnClickListener {
                    AppsFlyerLib.getInstance().trackEvent(context,"tap_notification_" +  item.notificationCategoryId, null)
                    // The position passed is the one captured at bind time.
                    openCallback(position)
                    informationListener?.onClickInformation(false, item.notificationCustomerListId)
                }
            } else {
                holder.item.setOnClickListener(null)
            }

            val iconUrl = item.iconUrl ?: ""
            // The icon is loaded only when the URL is neither null nor empty. Otherwise the view
            // keeps whatever image it already had.
            if (iconUrl != "") {
                val requestOptions = getRequestOptions()
                holder.iconView.loadUrlOnContext(context, iconUrl, requestOptions)
            }
            holder.titleView.text = item.title

            holder.summaryView.text = item.summary

            val calendar = Calendar.getInstance()
            calendar.time = item.startDate
            // Calendar.MONTH counts from zero, so March gives 2 + 1 = 3. For 5 March the label
            // becomes "3", the month suffix, "5" and the day suffix.
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DATE)
            holder.dateView.text = "${month}${holder.jpMonth}${day}${holder.jpDay}"
            // INVISIBLE keeps the mark's space in the layout, so opened and unopened rows stay
            // aligned.
            val viewListType = if (item.opened) View.INVISIBLE else View.VISIBLE
            holder.notOpenedView.visibility = viewListType
        }
        if (holder is InformationRecyclerAdapter.InformationDataHolder && item is NewsNotificationData) {
            if (item.notificationNewsListId  > 0) {
                holder.item.setOnClickListener {
                    AppsFlyerLib.getInstance().trackEvent(context,"tap_notification_" +  item.notificationCategoryId, null)
                    openCallback(position)
                    // true marks a news entry, while the customer branch passes false for the same
                    // callback.
                    informationListener?.onClickInformation(true, item.notificationNewsListId )
                }
            } else {
                holder.item.setOnClickListener(null)
            }
            // This drawable is set before the URL load, so a non-empty iconUrl is loaded on top of
            // it.
            if (item.notificationCategoryId == 21) {
                holder.iconView.setImageDrawable(holder.drawableAlice)
            }

            val iconUrl = item.iconUrl ?: ""
            if (iconUrl != "") {
                val requestOptions = getRequestOptions()
                holder.iconView.loadUrlOnContext(context, iconUrl, requestOptions)
            }
            holder.titleView.text = item.title

            holder.summaryView.text = item.summary

            val calendar = Calendar.getInstance()
            calendar.time = item.startDate
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DATE)
            holder.dateView.text = "${month}${holder.jpMonth}${day}${holder.jpDay}"
            val viewListType = if (item.opened) View.INVISIBLE else View.VISIBLE
            holder.notOpenedView.visibility = viewListType
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The views and suffix strings are looked up once per holder and reused on every bind.
     */
    class InformationDataHolder(view: View) : RecyclerView.ViewHolder(view) {
        val item: View = view.findViewById(R.id.informationItem)
        val notOpenedView = view.findViewById(R.id.informationNotOpenedMark) as ImageView
        val iconView = view.findViewById(R.id.informationIcon) as ImageView
        val titleView = view.findViewById(R.id.informationTitle) as TextView
        val summaryView = view.findViewById(R.id.informationSummary) as TextView
        val dateView = view.findViewById(R.id.informationDate) as TextView
        val jpMonth: String = view.resources.getString(R.string.main_information_date_month)!!
        val jpDay: String = view.resources.getString(R.string.main_information_date_day)!!

        @SuppressLint("UseCompatLoadingForDrawables")
        val drawableAlice: Drawable = view.resources.getDrawable(R.mipmap.ic_growsnap_notification_alice, null)
    }
}
