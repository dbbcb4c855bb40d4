package jp.co.welvelix.growsnap

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.appsflyer.AppsFlyerLib
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import jp.co.welvelix.growsnap.common.AsyncDrawable
import jp.co.welvelix.growsnap.common.ImageLoaderTask
import jp.co.welvelix.growsnap.common.ListenerAsyncDrawable
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.existsLocalFile
import jp.co.welvelix.growsnap.common.getAgeYearMonth
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.common.localThreadPool
import jp.co.welvelix.growsnap.common.s3AcessThreadPool
import jp.co.welvelix.growsnap.component.RecyclerFastScroller
import jp.co.welvelix.growsnap.component.SquareImageView
import jp.co.welvelix.growsnap.db.model.SharedGrowsnapData
import jp.co.welvelix.growsnap.listener.GrowsnapListListener

class GrowsnapFragment : BaseFragmentV4(){

    companion object {

        // data利用しない場合
        fun newInstance() : GrowsnapFragment {
            return GrowsnapFragment()
        }

        // data利用する場合
        fun newInstance(tagPosition: Int) : GrowsnapFragment {
            val fragment = GrowsnapFragment()
            val args = Bundle()
            // The position is stored in the arguments so it is restored along with the fragment.
            args.putInt("tagPosition", tagPosition)
            fragment.arguments = args
            return fragment
        }

    }

    class GrowsnapPhotoRecyclerViewAdapter() : RecyclerView.Adapter<GrowsnapPhotoRecyclerViewAdapter.ViewHolder>(),
        RecyclerFastScroller.BubbleTextGetter {

        var growsnapListListener: GrowsnapListListener? = null

        private var dataList: ArrayList<GrowsnapMainDataSet> = ArrayList()

        private var childBirthday: Date? = null

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            // Only list items (view type 2) have photo and title views; header holders (types 1
            // and 7) have nothing to bind.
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
                // Sort 0 shows the event date; any other value shows the update date.
                0 -> holder.setListItemEventDate(growsnapListData?.eventDate)
                else -> holder.setListItemEventDate(growsnapListData?.updateDate)
            }

            // 子供の年齢が空ならハイフンを非表示
            holder.growsnapListItemHyphen?.visibility = if(holder.growsnapListItemChildAge?.text == "") View.GONE else View.VISIBLE

            // タイトルタップ時
            holder.growsnapListItemTitleBase?.setOnClickListener(object : View.OnClickListener {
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
                        replaceFragment(growsnapListData?.accountGrowsnapId)
                    }

                    val handler = Handler(Looper.getMainLooper())
                    // Posting the reset to the main looper keeps isClick set until the current
                    // event finishes, so a second tap queued in the same pass is dropped.
                    handler.post { isClick = false }

                }
            })

            // 写真数
            val uploadFileNum = growsnapPhotoDataList.size
            Log.log("growsnapPhotoDataList.size => ${growsnapPhotoDataList.size}")
            val patternRange = uploadFileNumPatternCount[uploadFileNum.toString()]

            holder.imageNum = uploadFileNum
            val r = Random()
            // nextInt needs patternRange > 0, and uploadFileNumPatternCount must hold a key for
            // this photo count. With patternRange 3, pattern becomes 1, 2 or 3, so a reused row
            // can show a different frame each time it is bound.
            val number = r.nextInt(patternRange!!) // 0 ～ patternRange - 1 つまり、patternRange 種類の乱数が出力される
            holder.pattern = number + 1

            val displayWidth = holder.getDisplayWidth()
            // 写真を格納していく
            val holedLayoutList = holder.getLayoutViewIdList(uploadFileNum, holder.pattern)
            for((i, imageView) in holedLayoutList.withIndex()) {

                val thumbFileName = growsnapPhotoDataList[i].photoFile!!
                // The "position/index" tag, e.g. "4/2", is what the photo tap handler splits to
                // recover the row and photo index.
                imageView.tag = "$position/${i}"

                // 画像のセット
                if(cancelWorker(thumbFileName, imageView)){
                    val task = ImageLoaderTask(false, connectAccountS3Dir, 1, null)
                    task.listener =
                        GrowsnapImageLoadListener(
                            imageView, this@GrowsnapPhotoRecyclerViewAdapter,
                            growsnapPhotoDataList, i, position, connectAccountS3Dir, holder,
                            displayWidth / 2, displayWidth / 2
                        )

                    // The drawable carries the task, which is what cancelWorker later finds
                    // through AsyncDrawable.getWorkerTask.
                    imageView.setImageDrawable(ListenerAsyncDrawable(Resources.getSystem(), null, task))
                    // Cached thumbnails load on the local pool, others on the S3 pool. Both sides
                    // are half the screen width: 1080 px gives 540 x 540.
                    task.executeOnExecutor(if(existsLocalFile("gs_thumb", thumbFileName)) {localThreadPool} else {s3AcessThreadPool}, "photo", thumbFileName, (displayWidth / 2).toString(), (displayWidth / 2).toString())

                    // 写真のタップ時
                    imageView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {

                                if(isClick) return

                                isClick = true
                                AppsFlyerLib.getInstance().trackEvent(holder.context,"tap_gs_photo",null)

                                val tagList = v!!.tag.toString().split("/")

                                val selectPosition = tagList[0]
                                val photoIndex = tagList[1].toInt()

                                // isClick is cleared only when the listener runs this callback.
                                // Until then, every title and photo tap is ignored.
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
            val workerTask = AsyncDrawable.getWorkerTask(imageView)
            if(workerTask != null) {
                // 同じファイルを読み込み中の場合
                if(workerTask.fileName == fileName) return false
                imageView.clearAnimation()
                // The old task loads a different file into a reused view; cancelling stops it from
                // overwriting the new image.
                workerTask.cancel(true)
            }
            return true
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun getItemViewType(position: Int): Int {
            return dataList[position].dataType
        }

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

        fun setSort(sort: Int) {
            // sort lives in the companion, so this changes the order key for every adapter
            // instance.
            jp.co.welvelix.growsnap.GrowsnapFragment.GrowsnapPhotoRecyclerViewAdapter.Companion.sort = sort
        }

        class ViewHolder(val context: Context, val view: View, val viewType: Int, val parent: ViewGroup) : RecyclerView.ViewHolder(view) {

            var growsnapListItemTitleBase : LinearLayout? = null // グロスナップ
            var growsnapTitleView : TextView? = null // グロスナップタイトル
            var growsnapListItemEventDate : TextView? = null  // グロスナップ写真の撮影日
            var growsnapListItemChildAge : TextView? = null  // グロスナップ写真撮影時の年齢
            var growsnapListItemHyphen : TextView? = null  // グロスナップ写真と年齢の間のハイフォン
            var pattern : Int = 0   // フォトフレームパターン
            var imageNum : Int = 0 // 写真数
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

                // These defaults hold until the first bind sets the real pattern and photo count.
                pattern = 1
                imageNum = 1 // ダミー番号

                // サムネイルに写真が全くないときに表示するメッセージ
                // 表示するメッセージ
                val message = getStringFromResource(R.string.growsnap_main_photo_empty_warn)
                // One toast per holder is created here and reused for every tap on a photo-less
                // row.
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
            }

            /**
             * Headerビューの初期化
             */
            private fun initHeaderView() {

                val resources = context.resources
                val metrics = resources.displayMetrics
                val px = (24 * metrics.density).toInt()

                // The header is 24 dp tall, e.g. 72 px at density 3.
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

                if(date == null) return ""

                // 年を抽出
                val calendar = Calendar.getInstance()
                calendar.time = date
                // Locale.JAPAN keeps the zero-padded fields in ASCII digits whatever the device
                // locale is.
                val year = String.format(Locale.JAPAN, "%04d", calendar.get(Calendar.YEAR))
                // Calendar.MONTH is zero-based, so index 0 becomes "01".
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

                val imageViewList = mutableListOf<SquareImageView>()

                // １．現在のキーと異なる場合、前に作ったものを削除

                key = "${imageNum}_$pattern"

                // In each id list of uploadIdListMap, the first id is the frame container and the
                // rest are its image views.
                val deleteIdList = mutableMapOf<String, List<Int>>()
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
                            // Hiding the container hides the frame for any other count or pattern
                            // left over from an earlier bind of this holder.
                            rel.visibility = View.GONE
                        }else {
                            val imageView = view.findViewById<SquareImageView>(id)
                            // Clearing bitmaps in hidden frames releases images this row no longer
                            // shows.
                            imageView.setImageBitmap(null)
                        }
                    }
                }

                // ２．設定すべきImageViewのレイアウトを取得
                val layoutIdList = uploadIdListMap[key!!]
                // An unknown key yields an empty list, so the bind loop sets no images.
                if(layoutIdList != null) {
                    // IDリストから写真を追加していくレイアウトインスタンスを取得
                    for (id in layoutIdList) {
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

}
