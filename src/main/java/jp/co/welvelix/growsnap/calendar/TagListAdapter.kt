/*
 * Shows TagData rows as image-only tiles and reports taps, with the row's position, to a
 * registered listener. It reuses the check-box row layout but hides the box when each view is
 * created. Binding loads the thumbnail through getFile or falls back to a random bundled asset.
 * setItemList swaps in a new list and redraws every row.
 */
package jp.co.welvelix.growsnap.calendar

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import java.util.Random

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.getFile
import jp.co.welvelix.growsnap.component.RoundRectImageView
import jp.co.welvelix.growsnap.db.model.TagData

class TagListAdapter(var context: Context, private var dataList: List<TagData>) : RecyclerView.Adapter<TagListAdapter.ViewHolder>() {

    /**
     * Stays null until setOnTagItemClickListener is called, and taps before then do nothing.
     */
    private var onTagItemClickListener: OnTagItemClickListener? = null
    inner class ViewHolder(var context: Context, view: View) : RecyclerView.ViewHolder(view) {
        val imageView: RoundRectImageView = view.findViewById(R.id.calendarChildListItemImageView)
    }

    fun setOnTagItemClickListener(listener: OnTagItemClickListener) {
        onTagItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.calendar_child_list_item, parent, false)
        // GONE rather than INVISIBLE, so the hidden box takes no space in the row.
        v.findViewById<CheckBox>(R.id.calendarChildListItemCheckBox).visibility = View.GONE
        return ViewHolder(context, v)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dataList[position]
        val photo = data.photo
        if (photo != null && photo != "") {
            // If the callback receives null, the image is left unchanged.
            getFile("child_thumb", photo) {
                it?.also { file ->
                    val bitmap = BitmapFactory.decodeFile(file.path)
                    holder.imageView.setImageBitmap(bitmap)
                }
            }
        } else {
            // No photo: show one of the bundled placeholder images at random
            val fileName = "child_photo_upload${Random().nextInt(5) + 1}.png"
            val assetManager = holder.context.resources.assets
            // use closes the asset stream once the bitmap is decoded.
            assetManager.open(fileName).use { em ->
                val bitmap = BitmapFactory.decodeStream(em)
                holder.imageView.setImageBitmap(bitmap)
            }
        }

        holder.imageView.setOnClickListener {
            // Passes the position captured when this row was bound.
            onTagItemClickListener?.onClick(it, position)
        }


    }

    override fun getItemCount(): Int = dataList.size

    /**
     * Replaces the list reference rather than copying it, then redraws all rows.
     */
    fun setItemList(list: List<TagData>) {
        dataList = list
        notifyDataSetChanged()
    }


    interface OnTagItemClickListener {
        fun onClick(view: View, position: Int)
    }
}
