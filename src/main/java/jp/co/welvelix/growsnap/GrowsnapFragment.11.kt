package jp.co.welvelix.growsnap

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.appsflyer.AppsFlyerLib
import java.io.InputStream
import java.util.Random
import jp.co.welvelix.growsnap.common.getFile
import jp.co.welvelix.growsnap.component.RecyclerFastScroller
import jp.co.welvelix.growsnap.component.RoundRectImageView
import jp.co.welvelix.growsnap.db.model.GrowsnapData
import jp.co.welvelix.growsnap.db.model.TagData
import kotlin.math.ceil
import kotlin.math.min

class GrowsnapFragment : BaseFragmentV4() {


    /**
     * グロースナップ一覧でのフォト一覧
     */
    class GrowsnapPhotoRecyclerViewAdapter : RecyclerView.Adapter<GrowsnapPhotoRecyclerViewAdapter.ViewHolder>(), RecyclerFastScroller.BubbleTextGetter {

        companion object {

            /**
             * Companion members are shared by every adapter instance.
             */
            var sort: Int = 1
            var isClick:Boolean = false
            var uploadFileNumPatternCount = mapOf<String,Int>()
            val uploadIdListMap = mapOf<String,List<Int>>()
        }

    }

    class TagPagerAdapter(private val tagList: List<TagData>) : PagerAdapter() {
        override fun getCount(): Int = tagList.size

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
            // The thumbnail stays empty until the getFile callback delivers a bitmap.
            centerTagThumbnail?.setImageBitmap(null)

            val centerFriendTag: ImageView? = view.findViewById(R.id.growsnapMainCenterFriendTag)

            if (tagData.accountTagId != -1 && tagData.type == 1){//お子さまの場合

                centerTagThumbnail?.visibility = View.VISIBLE
                centerFriendTag?.visibility = View.GONE

                if(tagData.photo != ""){ // サーバーに画像の登録がある
                    getFile("child_thumb", tagData.photo) { bitmap ->
                        centerTagThumbnail?.setImageBitmap(bitmap)
                    }
                }else{
                    // 登録画像がない場合はアセットの画像からランダムに表示
                    val im:InputStream = "child_photo_upload${Random().nextInt(5) + 1}.png".let {
                        // nextInt(5) + 1 picks one of child_photo_upload1.png to
                        // child_photo_upload5.png, a different one on each instantiation.
                        view.context.resources.assets.open(it)
                    }
                    // use closes the asset stream even if decoding throws.
                    im.use { centerTagThumbnail?.setImageBitmap(BitmapFactory.decodeStream(it)) }
                }

            }else if(tagData.name == view.context.resources.getString(R.string.growsnap_main_tag_shared)) {// 友達に公開
                // The shared tag is recognised by its display name matching the string resource,
                // not by an id.
                centerTagThumbnail?.visibility = View.GONE
                centerFriendTag?.visibility = View.VISIBLE
            }else{
                centerTagThumbnail?.visibility = View.GONE
                centerFriendTag?.visibility = View.GONE
            }

            //左側のタグ
            if(position > 0){

                // position > 0, so position - 1 is a valid index.
                val tag = tagList[position - 1]
                prevTag?.visibility = View.VISIBLE
                prevTag?.text = tag.name
                prevTag?.setOnClickListener {
                    (container as ViewPager).setCurrentItem(position - 1,true)
                }
            }else{

                // INVISIBLE keeps the label's layout space, unlike GONE.
                prevTag?.visibility = View.INVISIBLE
                prevTag?.setOnClickListener(null)
            }

            //右側のタグ
            if(position < tagList.size - 1){

                // position < tagList.size - 1, so position + 1 is a valid index.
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

            // The returned view is the page key. isViewFromObject matches it by equality, and
            // destroyItem removes it.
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
         * Starts at 1 and is only recomputed in onCreateViewHolder, so getItemCount reports 1
         * until the first holder is created.
         */
        private var itemCount: Int = 1

        override fun onCreateViewHolder(parent: ViewGroup, position: Int)
                : ViewHolder {
            val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.growsnap_main_recommend_list, parent, false)
            val density = view.resources.displayMetrics.density
            //画像枚数積算用
            val photoWidth = 82 * density
            //画面幅に収まる枚数（最後の1つは矢印）
            val scrollWidth = view.resources.displayMetrics.widthPixels - 266 * density
            // Example: density 2 and a 1080px-wide screen give scrollWidth 1080 - 532 = 548 and
            // photoWidth 164, so ceil(3.34) = 4 slots. The min caps this at gsList.size + 1, so an
            // empty list still shows the arrow alone.
            itemCount = (min(gsList.size + 1,ceil(scrollWidth / photoWidth).toInt()))

            return ViewHolder(view)
        }
        override fun onBindViewHolder(holder: ViewHolder,
                                      position: Int) {
            // The last slot is always the arrow. It passes 0 to orderCallback instead of a
            // growsnap id.
            if (position == itemCount - 1){//矢印表示

                holder.recommendGs.visibility = View.GONE
                holder.recommendArrow.visibility = View.VISIBLE
                holder.recommendArrow.setOnClickListener {

                    orderCallback(0)
                }
            }else{//グロースナップ表示

                holder.recommendGs.visibility = View.VISIBLE
                holder.recommendArrow.visibility = View.GONE

                // Here position < itemCount - 1 <= gsList.size - 1, so the index is always inside
                // gsList.
                val fileName = gsList[position].gsThumbnail

                if(fileName != null && fileName != "") {
                    getFile("gs_thumb", fileName) { bitmap ->
                        holder.recommendGs.setImageBitmap(bitmap)
                    }
                }

                holder.recommendGs.setOnClickListener {
                    // Reads gsList[position] when tapped, using the position captured at bind
                    // time.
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

    companion object {
        fun newInstance() = GrowsnapFragment()

        fun newInstance(tagPosition: Int): GrowsnapFragment {

            val fragment = GrowsnapFragment()

            val args = Bundle()
            // Read back under the same "tagPosition" key.
            args.putInt("tagPosition",tagPosition)
            fragment.arguments = args

            return fragment
        }

    }
}
