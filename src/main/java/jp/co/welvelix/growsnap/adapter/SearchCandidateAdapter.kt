/*
 * Fills a RecyclerView of search candidates from a list of TagData, where an item of type 0 shows
 * as a header row and every other item as a tappable content row. getItemViewType picks the row
 * kind from the item's type, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * casts the holder back to that kind and fills it. Content rows of type 1 show a child image,
 * taken from a stored thumbnail file or a bundled template picture, and the rest show a fixed tag
 * icon. Taps go to the listener set through setOnTagItemClickListener, and setItemList swaps the
 * whole list.
 */
package jp.co.welvelix.growsnap.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import java.util.Random

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.getFile
import jp.co.welvelix.growsnap.db.model.TagData

import kotlin.io.use

class SearchCandidateAdapter(
    var context: Context,
    private var dataList: List<TagData>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * ビューホルダー (セル)
     *
     */

    inner class SearchCandidateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rowCell: ConstraintLayout = this.itemView.findViewById(R.id.gsSearchCell)
        val textView: TextView = this.itemView.findViewById(R.id.gsSearchCellText)
        val imageView: ImageView = this.itemView.findViewById(R.id.gsSearchCellChildImage)
        val imageTagView: ImageView = this.itemView.findViewById(R.id.gsSearchCellTagImage)

    }

    inner class SearchCandidateViewHearderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = this.itemView.findViewById(R.id.gsSearchCellHeaderText)
    }

    interface OnTagItemClickListener {
        fun onClick(v: View, position: Int): Unit
    }

    /**
     * Stays null until setOnTagItemClickListener is called; until then taps on content rows do
     * nothing, because every call on it uses a safe call.
     */
    private var onTagItemClickListener : OnTagItemClickListener? = null;

    fun setOnTagItemClickListener(listener: OnTagItemClickListener) {
        onTagItemClickListener = listener;
    }

    companion object {
        const val SEARCH_ITEM_HEADER = 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every view type other than SEARCH_ITEM_HEADER, not only 1, gets the content layout,
        // which matches the cast onBindViewHolder makes for non-header rows.
        return if(viewType == SEARCH_ITEM_HEADER){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.gs_search_cell_header, parent, false)
            SearchCandidateViewHearderHolder(view)
        }else{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.gs_search_cell, parent, false)
            SearchCandidateViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        /**
         * RecyclerViewがスクロールインするセルを表示用の情報を設定する
         *
         */
        val data = dataList[position]

        if (getItemViewType(position) == SEARCH_ITEM_HEADER){

            val header = holder as SearchCandidateViewHearderHolder
            header.textView.text = data.name
        } else {

            val contentHolder = holder as SearchCandidateViewHolder
            contentHolder.textView.text = data.name
            // Both visibilities are set in each branch because a recycled holder keeps the state
            // of the row it showed last.
            if(data.type == 1){
                contentHolder.imageView.visibility = View.VISIBLE
                contentHolder.imageTagView.visibility = View.GONE

                /**
                 * 子供アイコンを設定する
                 */
                // 画像ファイル名のnull・空文字チェック
                val photoFile = data.photo

                // Covers both a null and an empty file name; when getFile hands back a null file,
                // the image view keeps whatever bitmap it already had.
                if (photoFile != null && photoFile != "") {
                    // 子供のサムネイル画像を取得する
                    getFile("child_thumb", photoFile) { file ->
                        file?.let {
                            val bmp = BitmapFactory.decodeFile(it.path)
                            contentHolder.imageView.setImageBitmap(bmp)
                        }
                    }
                } else {
                    // 端末に保管されたテンプレートから画像を取得する
                    val random = Random()
                    // nextInt(5) yields 0 to 4, so templateNum runs 1 to 5; a draw of 2 opens
                    // child_photo_upload3.png. The pick is redone on every bind, so the same row
                    // may show another template after scrolling.
                    val templateNum = random.nextInt(5) + 1
                    // use closes the asset stream after decoding, even if decoding throws.
                    context.resources.assets.open("child_photo_upload${templateNum}.png").use {
                        val bmp = BitmapFactory.decodeStream(it)
                        contentHolder.imageView.setImageBitmap(bmp)
                    }
                }
            } else {
                contentHolder.imageView.visibility = View.GONE
                contentHolder.imageTagView.visibility = View.VISIBLE
                contentHolder.imageTagView.setImageResource(R.drawable.ic_icon_search_tag)

            }

            // Listeners are set again on every bind so a recycled holder reports the position it
            // was last bound to; row and text taps both pass the text view, while an image tap
            // passes the image view.
            contentHolder.rowCell.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    onTagItemClickListener?.onClick(contentHolder.textView, position)
                }
            })

            contentHolder.textView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    onTagItemClickListener?.onClick(contentHolder.textView, position)
                }
            })

            contentHolder.imageView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    onTagItemClickListener?.onClick(contentHolder.imageView, position)
                }
            })
        }
    }

    /**
     * The adapter keeps the given list itself, and every row is redrawn at once.
     */
    fun setItemList(list: List<TagData>){
        this.dataList = list
        this.notifyDataSetChanged()
    }

    fun getItem(position: Int): TagData {
        return dataList[position]
    }

    /**
     * セル数を取得する
     *
     * @return セル数
     */
    override fun getItemCount(): Int{
        return dataList.count()
    }

    /**
     * Header rows map to 0 and any other row returns its own type unchanged, so type 1 gives 1 and
     * type 2 gives 2.
     */
    override fun getItemViewType(position: Int): Int {
        // タイプが0の場合はheaderのViewTypeを返す
        return if(dataList[position].type == 0) SEARCH_ITEM_HEADER else dataList[position].type
    }

}
