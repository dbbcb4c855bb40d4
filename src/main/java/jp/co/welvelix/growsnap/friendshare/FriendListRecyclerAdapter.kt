/*
 * RecyclerView adapter that shows each share account as a checkbox labelled with its name, ticked
 * when its share flag is 1. Toggling a box passes the account's list id and its new state to the
 * caller's callback. When the adapter is built with isLastList true, every checkbox stays hidden
 * until isShowMoreLastFriend is set and the rows are bound again.
 */
package jp.co.welvelix.growsnap.friendshare

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.model.GrowsnapShareAccountModel

class FriendListRecyclerAdapter(private val friendList: List<GrowsnapShareAccountModel>,
                                private val isLastList: Boolean = false,
                                private val selectCallback: (Int, Boolean) -> Unit) : RecyclerView.Adapter<FriendListRecyclerAdapter.FriendListViewHolder>() {

    var isShowMoreLastFriend = false

    override fun getItemCount() = friendList.count()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_share_friend_list, parent, false)
        return FriendListViewHolder(view)
    }

    override fun onBindViewHolder(holder: FriendListViewHolder, position: Int) {

        // Hidden rows still count as items, so getItemCount does not change.
        if (isLastList && !isShowMoreLastFriend) {
            holder.checkBox.visibility = View.GONE
        } else {
            holder.checkBox.visibility = View.VISIBLE
            val item = friendList[position]
            holder.checkBox.run {
                text = item.name
                // A null flag, or any value other than 1, leaves the box unchecked.
                isChecked = if (item.shareFlg == null) false else when (item.shareFlg) {
                    1 -> true
                    else -> false
                }
                setOnCheckedChangeListener { _, isCheck ->
                    selectCallback(item.connectAccountListId, isCheck)
                }
            }
        }
    }

    override fun onViewRecycled(holder: FriendListViewHolder) {
        super.onViewRecycled(holder)

        // Clearing the listener keeps a reused holder from reporting changes under the item it
        // showed before.
        holder.checkBox.setOnCheckedChangeListener(null)
    }

    inner class FriendListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val checkBox: CheckBox = view.findViewById(R.id.shareFriendCheckbox)
    }
}
