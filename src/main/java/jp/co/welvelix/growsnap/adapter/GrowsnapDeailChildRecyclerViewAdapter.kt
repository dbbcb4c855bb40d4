/*
 * Binds a list of GrowsnapDetailChild entries into cards showing a face image, name, age, height
 * and weight, plus an optional edit icon. Face images that have a file name load in the background
 * through GrowsnapListImageLoaderTask on asyncTaskThreadPool. cancelWorker keeps each ImageView
 * tied to at most one running task through AsyncDrawable, so a recycled view stops loading an old
 * file before a new one starts. Entries of type 1 without a file name get one of five bundled
 * placeholder images instead. The card switches between a full measurement layout and a centered
 * name and age layout, depending on which values are present.
 */
package jp.co.welvelix.growsnap.adapter

import android.content.res.Resources
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import java.util.Random

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.AsyncDrawable
import jp.co.welvelix.growsnap.common.GrowsnapListImageLoaderTask
import jp.co.welvelix.growsnap.common.asyncTaskThreadPool

/**
 * The card click is wired only when displayEditIcon is true and an editListener is given;
 * displayEmptyState forces the full layout even when no measurements exist.
 */
class GrowsnapDeailChildRecyclerViewAdapter(
    private val childList: List<GrowsnapDetailChild>,
    private val displayEditIcon: Boolean = false,
    private val editListener: ((Int) -> Unit)? = null,
    private val displayEmptyState: Boolean = false
) : RecyclerView.Adapter<GrowsnapDeailChildRecyclerViewAdapter.GrowsnapDetailChildViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GrowsnapDetailChildViewHolder {
        return GrowsnapDetailChildViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.growsnap_detail_child, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return childList.size
    }

    override fun onBindViewHolder(holder: GrowsnapDetailChildViewHolder, position: Int) {
        val child = childList[position]
        val bitmapWorkerKey = child.fileName
        val faceImage = holder.faceImage

        // cancelWorker is called only when a file name exists; it returns false when this
        // ImageView is already loading the same file, so no second task starts.
        if (!bitmapWorkerKey.isNullOrEmpty() && cancelWorker(bitmapWorkerKey, faceImage)) {
            val task = GrowsnapListImageLoaderTask(faceImage)
            // The AsyncDrawable holds the task so a later bind can find it through
            // AsyncDrawable.getWorkerTask; the task then loads a 400 by 400 "child_thumb" image
            // for the file name.
            val asyncDrawable = AsyncDrawable(Resources.getSystem(), null, task)
            faceImage.setImageDrawable(asyncDrawable)
            task.executeOnExecutor(asyncTaskThreadPool, "child_thumb", bitmapWorkerKey, "400", "400")
        } else if (child.type == 1) {
            holder.tagImage.visibility = View.GONE
            // nextInt(5) yields 0 to 4, so the asset is one of child_photo_upload1.png to
            // child_photo_upload5.png, picked again on each bind.
            val placeholder = "child_photo_upload${Random().nextInt(5) + 1}.png"
            // A repeat bind while the same file is loading keeps the loading drawable.
            if (bitmapWorkerKey.isNullOrEmpty()) holder.faceImage.context.let {
                val stream = it.resources.assets.open(placeholder)
                // use closes the asset stream after decoding, even if decoding throws.
                stream.use {
                    val bitmap = BitmapFactory.decodeStream(it)
                    holder.faceImage.setImageBitmap(bitmap)
                }
            }
        } else {
            holder.tagImage.visibility = View.VISIBLE
        }

        // Example: height 0f with weight null still takes this branch because height is non-null,
        // and then shows emptyString for both values.
        if (displayEmptyState || child.height != null || child.weight != null) {
            // displayEmptyState、または身長・体重のいずれかがある場合いつも通り表示
            holder.name.visibility = View.VISIBLE
            holder.age.visibility = View.VISIBLE
            holder.nameCenter.visibility = View.GONE
            holder.ageCenter.visibility = View.GONE
            holder.height.visibility = View.VISIBLE
            holder.heightUnit.visibility = View.VISIBLE
            holder.weight.visibility = View.VISIBLE
            holder.weightUnit.visibility = View.VISIBLE
            holder.name.text = child.name
            child.ageString?.let { holder.age.text = it }
            if (child.height != null && child.height != 0f) {
                holder.height.text = child.height.toString()
            } else {
                holder.height.text = holder.emptyString
            }
            if (child.weight != null && child.weight != 0f) {
                holder.weight.text = child.weight.toString()
                // weightUnit 1 selects grams; any other value, including null, selects kilograms.
                if (child.weightUnit == 1) {
                    holder.weightUnit.text = holder.weightUnitG
                } else {
                    holder.weightUnit.text = holder.weightUnitKg
                }
            } else {
                holder.weight.text = holder.emptyString
                holder.weightUnit.text = holder.weightUnitKg
            }
        } else {
            // 身長・体重がどちらも未入力の場合中央表示
            holder.name.visibility = View.GONE
            holder.age.visibility = View.GONE
            holder.nameCenter.visibility = View.VISIBLE
            holder.ageCenter.visibility = View.VISIBLE
            // Measurements use INVISIBLE rather than GONE, so their space in the card stays
            // reserved while the centered texts show.
            holder.height.visibility = View.INVISIBLE
            holder.heightUnit.visibility = View.INVISIBLE
            holder.weight.visibility = View.INVISIBLE
            holder.weightUnit.visibility = View.INVISIBLE
            holder.nameCenter.text = child.name
            child.ageString?.let { holder.ageCenter.text = it }
        }

        if (!displayEditIcon) {
            holder.editIcon.visibility = View.GONE
        } else {
            holder.editIcon.visibility = View.VISIBLE
            editListener?.let { listener ->
                holder.item.setOnClickListener {
                    // Entries must carry a non-null accountChildrenId when an editListener is
                    // given, since it is force-unwrapped on each tap.
                    listener.invoke(child.accountChildrenId!!)
                }
            }
        }
    }

    /**
     * @suppress
     */
    private fun cancelWorker(key: String, imageView: ImageView): Boolean {
        // Returns true when no task is attached to imageView, or when the attached task was
        // loading another file and has just been cancelled; false means the same file is already
        // loading.
        val bitmapWorker = AsyncDrawable.getWorkerTask(imageView)

        if (bitmapWorker != null) {
            val bitmapKey = bitmapWorker.fileName
            if (bitmapKey == key) {
                return false
            } else {
                // 別のファイルを読み込み中のタスクはキャンセル
                bitmapWorker.cancel(true)
            }
        }
        return true
    }

    class GrowsnapDetailChildViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val faceImage: ImageView = view.findViewById(R.id.growsnapDetailChildImage)
        val tagImage: ImageView = view.findViewById(R.id.growsnapDetailTagImage)
        val name: TextView = view.findViewById(R.id.growsnapDetailChildName)
        val age: TextView = view.findViewById(R.id.growsnapDetailChildAge)
        val nameCenter: TextView = view.findViewById(R.id.growsnapDetailChildNameCenter)
        val ageCenter: TextView = view.findViewById(R.id.growsnapDetailChildAgeCenter)
        val height: TextView = view.findViewById(R.id.growsnapDetailChildHeight)
        val heightUnit: TextView = view.findViewById(R.id.growsnapDetailChildHeightUnit)
        val weight: TextView = view.findViewById(R.id.growsnapDetailChildWeight)
        val weightUnit: TextView = view.findViewById(R.id.growsnapDetailChildWeightUnit)
        val editIcon: ImageView = view.findViewById(R.id.growsnapDetailChildEditIcon)
        val item: CardView = view.findViewById(R.id.growsnapDetailChildItem)

        /**
         * The unit strings and the empty placeholder are resolved once per holder, so binding only
         * assigns them.
         */
        val weightUnitG = view.resources.getString(R.string.growsnap_detail_weight_unit_g)!!
        val weightUnitKg = view.resources.getString(R.string.growsnap_detail_weight_unit_kg)!!
        // 計測値がない場合の表示
        val emptyString = view.resources.getString(
            R.string.growsnap_detail_measurement_default_value
        )!!
    }
}
