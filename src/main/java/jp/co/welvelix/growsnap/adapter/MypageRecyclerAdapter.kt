/*
 * Renders a list of header and item entries, each with its own data-bound layout. getItemViewType
 * turns each entry's type into an int id. onCreateViewHolder maps that id back through
 * MypageListData.Type.from to pick which binding to inflate. On bind, the divider under a row is
 * hidden when the next entry is a header or when the row is last. A tap on an item passes the
 * item's title to the click listener.
 */
package jp.co.welvelix.growsnap.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.data.MypageListData
import jp.co.welvelix.growsnap.databinding.FragmentListHeaderBinding
import jp.co.welvelix.growsnap.databinding.FragmentListItemBinding

class MypageRecyclerAdapter(private val itemList: List<MypageListData>, val clickListener: MypageClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The when covers Header and Item and returns a holder for each.
        return when (MypageListData.Type.from(viewType)) {
            MypageListData.Type.Header -> {
                val view = FragmentListHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                MypageHeaderHolder(view)
            }
            MypageListData.Type.Item -> {
                val view = FragmentListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                MypageItemHolder(view)
            }
        }
    }

    override fun getItemViewType(position: Int): Int = itemList[position].type.id

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = itemList[position]
        // For a list of 4 entries, position 3 has no next entry, so nextItem is null and the line
        // is hidden.
        val nextItem = if (position < itemList.size - 1) {
            itemList[position + 1]
        } else {
            null
        }

        // 次の項目がHeaderもしくは無ければ、選択肢ラベル下の線を消す
        if (nextItem is MypageListData.Header || nextItem == null) {
            // The safe call skips layouts that have no listBottomLine view. Visibility is set on
            // both paths so recycled rows are reset.
            holder.itemView.findViewById<View>(R.id.listBottomLine)?.visibility = View.INVISIBLE
        } else {
            holder.itemView.findViewById<View>(R.id.listBottomLine)?.visibility = View.VISIBLE
        }

        when {
            // The holder and entry types must agree. On a mismatch nothing is bound.
            holder is MypageHeaderHolder && item is MypageListData.Header -> {
                holder.binding.header = item
            }
            holder is MypageItemHolder && item is MypageListData.Item -> {
                holder.binding.item = item
                // The listener is replaced on every bind and reports only the title, not the
                // position.
                holder.itemView.setOnClickListener {
                    clickListener.onClick(item.title)
                }
            }
        }
    }

    /**
     * ヘッダービューホルダー
     * 
     */
    class MypageHeaderHolder constructor(val binding: FragmentListHeaderBinding)  : RecyclerView.ViewHolder(binding.root)

    /**
     * アイテムビューホルダー
     * 
     */
    class MypageItemHolder constructor(val binding: FragmentListItemBinding)  : RecyclerView.ViewHolder(binding.root)

    /**
     * Receives the title of the tapped item row. Header rows have no click handler.
     */
    interface MypageClickListener {
        fun onClick(name: String)
    }
}
