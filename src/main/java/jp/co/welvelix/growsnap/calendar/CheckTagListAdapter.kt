/*
 * Shows a list of TagData rows as thumbnails with check boxes and keeps each row's selected flag
 * in step with its check box, so callers can read or reset the selection. When a row has a photo
 * name, binding loads its thumbnail through getFile; otherwise it uses a random bundled asset, and
 * either image fades in. Tapping the image toggles the check box, and the box's listener writes
 * the flag back into the data list. getSelectedItemList, clearSelected and reSelected then read or
 * rewrite those flags, and the last two redraw every row.
 */
package jp.co.welvelix.growsnap.calendar

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.Random

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.getFile
import jp.co.welvelix.growsnap.component.RoundRectImageView
import jp.co.welvelix.growsnap.db.model.TagData

class CheckTagListAdapter(var context: Context, private var dataList: List<TagData>) : RecyclerView.Adapter<CheckTagListAdapter.ViewHolder>() {

    /**
     * Holds the row views plus a fade-in animation that is loaded once per holder in
     * onCreateViewHolder and reused on every bind.
     */
    inner class ViewHolder(var context: Context, view: View, var anim: Animation? = null) : RecyclerView.ViewHolder(view) {
        val imageView: RoundRectImageView = view.findViewById(R.id.calendarChildListItemImageView)
        val checkBox: CheckBox = view.findViewById(R.id.calendarChildListItemCheckBox)
        val nameView: TextView = view.findViewById(R.id.calendarChildListItemName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        context,
        LayoutInflater.from(parent.context).inflate(R.layout.calendar_child_list_item, parent, false),
        AnimationUtils.loadAnimation(parent.context, R.anim.fadein)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dataList[position]
        val photo = data.photo
        // Both a null and an empty photo name fall through to the placeholder branch.
        if (photo != null && photo != "") {
            // The callback may receive null, and then the image is left as it was.
            getFile("child_thumb", photo) {
                it?.also { file ->
                    holder.imageView.startAnimation(holder.anim)
                    val bitmap = BitmapFactory.decodeFile(file.path)
                    holder.imageView.setImageBitmap(bitmap)
                }
            }
        } else {
            // No photo: show one of the bundled placeholder images at random
            val fileName = "child_photo_upload${Random().nextInt(5) + 1}.png"
            val assetManager = holder.context.resources.assets
            // use closes the asset stream after decoding, even if decoding throws.
            assetManager.open(fileName).use { em ->
                val bitmap = BitmapFactory.decodeStream(em)
                holder.imageView.startAnimation(holder.anim)
                holder.imageView.setImageBitmap(bitmap)
            }
        }
        holder.imageView.setOnClickListener {
            holder.checkBox.isChecked = !holder.checkBox.isChecked
        }
        // Dropping the old listener first stops the isChecked assignment below from writing into
        // the row this recycled holder showed before.
        holder.checkBox.setOnCheckedChangeListener(null)
        // Stores the new state in the row's flag and makes the box invisible when unchecked, so
        // only checked rows show it.
        holder.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            dataList[position].selected = isChecked
            if (isChecked) {
                holder.checkBox.visibility = View.VISIBLE
            } else {
                holder.checkBox.visibility = View.INVISIBLE
            }
        }
        // Set after the listener is attached, so the listener runs here when the state changes and
        // the box's visibility follows the stored flag.
        holder.checkBox.isChecked = dataList[position].selected
    }

    override fun getItemCount() = dataList.size

    /**
     * Returns a new list of flagged rows in adapter order, or an empty list when none is flagged.
     */
    fun getSelectedItemList(): List<TagData> {
        val list = ArrayList<TagData>()
        for(tagData in dataList){
            if(tagData.selected){
                list.add(tagData)
            }
        }
        return list
    }

    fun clearSelected() {
        for(tagData in dataList){
            tagData.selected = false
        }
        notifyDataSetChanged()
    }

    /**
     * Clears every flag, then sets it on each row whose accountTagId matches any entry in tagList.
     * Entries with no match are ignored, and duplicate ids just set the same row again.
     */
    fun reSelected(tagList: List<TagData>) {
        for (tagData in dataList) {
            tagData.selected = false
        }
        for (tagData in tagList) {
            for (selectedTagData in dataList) {
                if (tagData.accountTagId == selectedTagData.accountTagId) {
                    selectedTagData.selected = true
                }
            }
        }
        notifyDataSetChanged()
    }
}
