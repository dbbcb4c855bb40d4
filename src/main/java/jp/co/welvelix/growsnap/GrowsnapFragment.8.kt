package jp.co.welvelix.growsnap

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appsflyer.AppsFlyerLib
import com.bumptech.glide.Glide
import java.util.Date
import jp.co.welvelix.growsnap.common.getFile
import jp.co.welvelix.growsnap.component.RecyclerFastScroller
import jp.co.welvelix.growsnap.db.model.GrowsnapData
import jp.co.welvelix.growsnap.db.model.SharedGrowsnapData
import jp.co.welvelix.growsnap.listener.GrowsnapListListener

class GrowsnapFragment : BaseFragmentV4() {

    companion object {

        fun newInstance(): GrowsnapFragment = GrowsnapFragment()

        /**
         * The position goes under the "tagPosition" key; the no-argument newInstance() leaves
         * arguments null.
         */
        fun newInstance(tagPosition: Int): GrowsnapFragment {
            val fragment = GrowsnapFragment()
            val bundle = Bundle()
            bundle.putInt("tagPosition", tagPosition)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * 月ごとの一覧の RecyclerView アダプター
     */
    class GrowsnapMonthRecyclerViewAdapter (

            private var dataList: ArrayList<GrowsnapMainDataSetList>

    ) : RecyclerView.Adapter<GrowsnapMonthRecyclerViewAdapter.BodyViewHolder>(){

        companion object {

            /**
             * This flag lives in the companion, so one tap-in-progress state is shared by every
             * month adapter and every nested day adapter.
             */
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

        override fun onBindViewHolder(holder: BodyViewHolder, position: Int) {

            holder.run {

                val context = growsnapMonthListMonthTxt.context

                with(growsnapMonthListMonthTxt) {
                    text = context.resources.getString(R.string.growsnap_main_month_view_title_month, dataList[position].month)
                }

                growsnapMonthListYearTxt.text = context.resources.getString(R.string.growsnap_main_month_view_title_year, dataList[position].year)

                growsnapDayListRecyclerView.run {

                    // A month with a null day list gets an empty grid rather than failing.
                    adapter = GrowsnapDayRecyclerViewAdapter(dataList[position].dataList ?: ArrayList())
                    setHasFixedSize(true)
                    // Days are laid out three per row.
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

        class GrowsnapDayRecyclerViewAdapter (

                private val dataList: ArrayList<GrowsnapMainDataSet>

        ) : RecyclerView.Adapter<GrowsnapDayRecyclerViewAdapter.ViewHolder>(){

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.growsnap_main_day_item, parent, false))
            }

            override fun getItemCount(): Int  = dataList.size

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {

                val dataset: GrowsnapData? = dataList[position].growsnapData?.growsnapListData

                var s3Dir: String? = null
                // Only shared entries carry their own S3 directory; for all other data s3Dir stays
                // null.
                when(dataset) {
                    is SharedGrowsnapData -> s3Dir = (dataset).connectAccountS3Dir
                }

                // With no thumbnail file, this holder gets neither an image load nor a click
                // listener.
                dataset?.gsThumbnailFile?.let {

                    holder.growsnapListMonthItemImageView.run {
                        getFile("gs_thumb",
                                it,
                                s3Dir,
                                { file -> Glide.with(holder.itemView.context).load(file).into(this) })

                        // The listener reads dataList[position] when clicked, using the position
                        // captured at bind time.
                        setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {

                                if (isClick()) return

                                // An invalid item only shows a warning and returns before
                                // setClick(true), so it never blocks later taps.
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
                                // Navigation needs both a callback and list data; if either is
                                // null the tap is tracked but nothing is replaced.
                                if (replaceFragment != null && dataset != null) {
                                    replaceFragment.invoke(dataset.accountGrowsnapId)
                                }

                                // Clearing the flag is posted to the main looper rather than done
                                // inline, so further taps handled before this click finishes are
                                // dropped by the isClick() check, and the flag is reset even when
                                // nothing navigates.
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

    class GrowsnapPhotoRecyclerViewAdapter() : RecyclerView.Adapter<GrowsnapPhotoRecyclerViewAdapter.ViewHolder>(), RecyclerFastScroller.BubbleTextGetter {


        companion object {
            /**
             * Shared across all instances of this adapter, as in the month adapter's flag.
             */
            var isClick: Boolean = false
            const val TYPE_ITEM_UPLOAD = 2
            const val TYPE_HEADER = 1
            const val TYPE_HEADER_SEARCH = 7

            var sort: Int = 0

            /* 索引用リスト */
            lateinit var uploadIdListMap: Map<String, List<Int>>
            var uploadFileNumPatternCount: Map<String, Int>? = null
        }

        private lateinit var growsnapListListener: GrowsnapListListener

        private lateinit var dataList: ArrayList<GrowsnapMainDataSet>

        private lateinit var childBirthday: Date
    }
}
