/*
 * Shows a full-screen dialog that lists tags in a RecyclerView and lets the user toggle each one
 * by tapping its image. On submit, it saves the ids of the selected tags to the default shared
 * preferences as a comma-separated string. show(callback) must be the entry point: it stores the
 * callback and builds the rows on the first show only. The adapter writes selection straight into
 * the same BindTagData list that the submit handler filters. The callback gets 0 after submit and
 * -1 after the close button or back.
 */
package jp.co.welvelix.growsnap.component

import android.app.Dialog
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView

import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Random

import jp.co.welvelix.growsnap.FamilyMarginDecoration
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.getFile
import jp.co.welvelix.growsnap.db.model.TagData

class GsTagSelectDialog(context: Context, private val tagDataList: List<TagData>) : Dialog(context) {
    /**
     * These rows are shared with the adapter, which flips their selected flags while the submit
     * handler reads them, so both must refer to this one list.
     */
    private val bindTagDataList: ArrayList<BindTagData> = arrayListOf()
    /**
     * Assigned in show(); the close, submit and back handlers all invoke it, so it must be set
     * before any of them can run.
     */
    private lateinit var callback: (Int) -> Unit

    companion object {
        @JvmStatic
        fun newInstance(context: Context, tagDataList: List<TagData>): GsTagSelectDialog {
            return GsTagSelectDialog(context, tagDataList)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // サイズを変更する
        val p = window!!.attributes
        val r = Rect()
        window?.decorView?.getWindowVisibleDisplayFrame(r)
        // Looks up the platform's status bar height dimension by name and turns it into pixels.
        val statusBarHeight = context.resources.getDimensionPixelSize(context.resources.getIdentifier("status_bar_height", "dimen", "android"))
        p.width = r.right - r.left
        // The height stops short of the status bar: a visible frame bottom of 2000 px with a 60 px
        // status bar gives a 1940 px dialog.
        p.height = r.bottom - statusBarHeight
        window!!.attributes = p

        // アニメーションを設定する
        window?.attributes?.windowAnimations = R.style.ActivateDialogTransition
        setContentView(R.layout.dialog_gs_create_children_select)

        // ダイアログを閉じる
        val dialogCloseButton = findViewById<ImageView>(R.id.dialogClose)
        // 選択したタグIDをPreferencesへ保持して、ダイアログを閉じる
        val submitButton = findViewById<Button>(R.id.submitButton)

        dialogCloseButton.setOnClickListener {
            dismiss()
            callback(-1)
        }

        submitButton.setOnClickListener {
            // Keeps only the checked rows; with tags 3 and 7 selected the stored value is "3,7",
            // and with none selected it is an empty string.
            val selectChildIdList = bindTagDataList.filter {
                it.selected
            }.map {
                it.accountTagId
            }
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            sharedPreferences.edit()
                .putString("selectedTagIdList", selectChildIdList.joinToString(","))
                .apply()
            dismiss()
            callback(0)
        }
    }

    fun show(callback: (Int) -> Unit) {
        this.callback = callback
        super.show()

        // Reopening the same dialog keeps the earlier checkmarks rather than rebuilding the rows,
        // and the rows are only built after onCreate has set the content view.
        if (bindTagDataList.isEmpty()) {
            initializeChildListView()
        }
    }

    private fun initializeChildListView() {
        bindTagDataList.clear()
        for (child in tagDataList) {
            bindTagDataList.add(BindTagData(data = child))
        }

        val adapter = TagListAdapter(context, bindTagDataList)
        val recyclerView = findViewById<RecyclerView>(R.id.childImageRecyclerView)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(FamilyMarginDecoration())
        adapter.boxCheckSelectListener = object : TagListAdapter.BoxCheckSelectListener {
            override fun onChanged(childId: Int, selected: Boolean) {

            }
        }
    }

    /**
     * Back counts as a cancel and reports -1, the same as the close button.
     */
    override fun onBackPressed() {
        callback(-1)
        super.onBackPressed()
    }

    class TagListAdapter internal constructor(
        var context: Context,
        private var dataList: List<BindTagData>
    ) : RecyclerView.Adapter<TagListAdapter.ViewHolder>() {
        var childSelectListener: ChildSelectListener? = null
        var boxCheckSelectListener: BoxCheckSelectListener? = null

        inner class ViewHolder(
            var context: Context,
            view: View,
            var anim: Animation? = null
        ) : RecyclerView.ViewHolder(view) {
            val imageView: RoundRectImageView = view.findViewById(R.id.growsnapInputChildListItemImageView)
            val checkBox: CheckBox = view.findViewById(R.id.growsnapInputChildListItemCheckBox)
            val nameView: OutLIneTextView = view.findViewById(R.id.growsnapInputChildListItemName)


            init {
                // Holders are never recycled, so each row keeps the listeners bound to its own
                // position. The checkbox starts hidden and is shown only while the row is
                // selected.
                this.setIsRecyclable(false)
                this.checkBox.visibility = View.INVISIBLE
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v: View = LayoutInflater.from(parent.context).inflate(
                R.layout.growsnap_input_child_list_item0, parent, false
            )
            // Each holder gets its own fade-in animation, which plays whenever an image is set.
            val anime = AnimationUtils.loadAnimation(parent.context, R.anim.fadein)
            return ViewHolder(
                context,
                v,
                anime
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            val photoPath = dataList[position].photo
            if (photoPath == null || photoPath == "") {
                // 写真が無い場合は5種類の画像からランダムに表示する
                val index = Random().nextInt(5) + 1
                val assetName = "child_photo_upload${index}.png"
                val asset = assetName
                // アセットを取得
                holder.context.resources.assets.open(asset).use {
                    val bitmap = BitmapFactory.decodeStream(it)
                    holder.imageView.startAnimation(holder.anim)
                    holder.imageView.setImageBitmap(bitmap)
                }
                holder.nameView.visibility = View.VISIBLE
                holder.nameView.text = dataList[position].name
            } else {
                // The loaded file path is stored in photoStoragePath. Rows that have a photo hide
                // the name label.
                getFile("child_thumb", photoPath) { file ->
                    if (file != null) {

                        holder.imageView.startAnimation(holder.anim)
                        val myBitmap = BitmapFactory.decodeFile(file.path)
                        holder.imageView.setImageBitmap(myBitmap)
                        dataList[position].photoStoragePath = file.path
                    }
                }
                holder.nameView.visibility = View.GONE
            }

            holder.checkBox.isChecked = dataList[position].selected
            holder.checkBox.visibility = if (dataList[position].selected) View.VISIBLE else View.INVISIBLE

            // The unchecked box is invisible, so tapping the image is how a row gets selected;
            // toggling the box fires the listener below.
            holder.imageView.setOnClickListener {
                holder.checkBox.isChecked = !holder.checkBox.isChecked
            }

            // The old listener is cleared before the new one is attached. The checked state is
            // restored at 183 before this, so restoring it never triggers a change callback.
            holder.checkBox.setOnCheckedChangeListener(null)
            holder.checkBox.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                dataList[position].selected = isChecked
                if (isChecked) {
                    holder.checkBox.visibility = View.VISIBLE
                } else {
                    holder.checkBox.visibility = View.INVISIBLE
                }
                boxCheckSelectListener?.onChanged(
                    dataList[position].accountTagId,
                    dataList[position].selected
                )
                // Passes along whether any row, not just this one, is still selected after the
                // change.
                childSelectListener?.onChange(dataList.any { it.selected })
            }
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        // コールバック：選択状態が更新された時
        interface BoxCheckSelectListener {
            fun onChanged(tagId: Int, selected: Boolean)
        }
    }

    /**
     * Only data is a constructor property, so equals and hashCode compare the wrapped TagData and
     * ignore the mutable selection and path fields.
     */
    data class BindTagData(private val data: TagData) {
        var accountTagId = data.accountTagId
        val name = data.name
        var accountListId = data.accountListId
        var photo = data.photo
        var selected: Boolean = false
        var photoStoragePath: String? = null
    }

    // コールバック：チェックボックスの選択状態が更新された時
    interface ChildSelectListener {
        fun onChange(hasSelectedChild: Boolean)
    }


}
