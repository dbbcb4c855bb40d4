/*
 * Shows the chosen share accounts as rows, each with a name and a remove button. Pressing remove
 * does not change the list itself. It passes that account's connectAccountListId to the caller's
 * callback.
 */
package jp.co.welvelix.growsnap.friendshare

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.model.GrowsnapShareAccountModel

/**
 * The list is read directly on every count and bind, so whoever owns it must change it and tell
 * the adapter. The callback gets an account id, not a row position.
 */
class SelectFriendListRecyclerAdapter(private val selectFriendList: List<GrowsnapShareAccountModel>,
                                      private val unselectCallback: (Int)->Unit
) : RecyclerView.Adapter<SelectFriendListRecyclerAdapter.SelectFriendListViewHolder>() {
    override fun getItemCount(): Int {
        return selectFriendList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectFriendListViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches each row itself.
        return SelectFriendListViewHolder(inflater.inflate(R.layout.item_select_friend,parent,false))
    }

    override fun onBindViewHolder(holder: SelectFriendListViewHolder, position: Int) {
        val item = selectFriendList[position]
        holder.nameView.text= item.name
        // The listener is set again on every bind, so a reused row reports the item now bound to
        // it. For example, a row moved from position 0 to 5 reports item 5's id.
        holder.removeButton.setOnClickListener{unselectCallback(item.connectAccountListId)}
    }

    inner class SelectFriendListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView : TextView = view.findViewById(R.id.selectFriendName)
        val removeButton : ImageButton = view.findViewById(R.id.selectFriendRemoveBtn)
    }
}
