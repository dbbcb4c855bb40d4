/*
 * Shows a full-screen dialog of the current account's tags whose type is 2, laid out as wrapping
 * chips, and returns the ones the user picks. When the view is created, tags are read from the
 * database and the entries whose accountTagId matches selectedList are pre-marked. Taps flip the
 * selected flag on those same TagData objects, which the adapter shares with tagDataList. Complete
 * rebuilds selectedList from the flags and passes it to callback, while the back paths call
 * dismissCallback and close the dialog. Callers should open the dialog through show(callback,
 * dismissCallback) so both callbacks are set before the view exists.
 */
package jp.co.welvelix.growsnap.component

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.DataManager
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.db.model.TagData

/**
 * selectedList is both the input (which tags start marked) and the output: onClickComplete swaps
 * it for a new list of the checked tags.
 */
class GsDetailEditTagDialog(context: Context, var selectedList: List<TagData>) : Dialog(context) {
    /**
     * Filled in initView; the adapter receives this same list, so its toggles change the flags
     * that onClickComplete later reads.
     */
    var tagDataList: List<TagData> = listOf()
    class TagDataSelectAdapter(private val context: Context, dataList: List<TagData>) : RecyclerView.Adapter<TagDataSelectAdapter.ViewHolder>() {

        private var dataList: List<TagData> = listOf()

        init {
            this.dataList = dataList
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.growsnap_edit_tag_list_item, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int = dataList.size

        // Binding repaints from the item's current selected flag, so a recycled holder always
        // reflects the model rather than its previous item.
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.textView.text = dataList[position].name

            drawItemColor(holder, position)

            // The listener flips the flag in place and repaints only this holder; no notify call
            // is needed because no other row changes.
            holder.editTagView.setOnClickListener {
                dataList[position].selected = !dataList[position].selected
                drawItemColor(holder, position)
            }

        }

        // Selected chips get the menu tint with white text; unselected chips get the grey
        // background with black text.
        private fun drawItemColor(holder: ViewHolder, position: Int) {
            if (dataList[position].selected) {
                holder.editTagView.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorMenu))
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.white))
            } else {
                holder.editTagView.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorBackGroundGrey))
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
            }
        }

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val editTagView: ConstraintLayout = view.findViewById(R.id.editTagView)
            val textView: TextView = view.findViewById(R.id.editTagTextView)
        }

    }

    var callback: ((List<TagData>) -> Unit)? = null

    var dismissCallback: (() -> Unit)? = null


    /**
     * Callbacks are stored before super.show() because the first show triggers onCreate, where the
     * buttons that invoke them are wired.
     */
    fun show(callback: (List<TagData>) -> Unit, dismissCallback: (() -> Unit)? = null) {
        this.callback = callback
        this.dismissCallback = dismissCallback
        super.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // titleの除去
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        // ステータスバーの除去
        window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)

        // 背景の透明度
        window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0))

        // Activityサイズにあわせてダイアログの高さを調整
        val params = window!!.attributes
        // The dialog fills the visible frame minus the status bar height. For example, a frame
        // bottom of 2000 px with a 60 px bar gives a height of 1940.
        val rect = Rect()
        window?.decorView?.getWindowVisibleDisplayFrame(rect)  // 表示領域はステータスバーを除いた領域
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        val barHeight = context.resources.getDimensionPixelSize(resourceId) // ステータスバーの高さ
        val width = rect.right - rect.left
        // Height subtracts barHeight from rect.bottom instead of using rect.top, so the frame's
        // top offset does not enter the calculation.
        val height = rect.bottom - barHeight
        params.width = width
        params.height = height
        window!!.attributes = params

        // ダイアログのアニメーションを適用
        window?.attributes?.windowAnimations = R.style.GsMemoryDialogTheme

        // The requestFeature call above must come before setContentView, or the window rejects it.
        setContentView(R.layout.growsnap_detail_edit_tag)
        initView()
    }

    private fun initView() {
        val toolbar = findViewById<LinearLayout>(R.id.growsnapOptionTagToolbar)
        val toolbarTitle = toolbar.findViewById<TextView>(R.id.growsnapToolbarTitle)
        val toolbarBackButton = toolbar.findViewById<TextView>(R.id.growsnapToolbarBackButton)
        val toolbarBackButtonLayout = toolbar.findViewById<LinearLayout>(R.id.growsnapToolbarBackButtonLayout)

        val toolbarRighButton = toolbar.findViewById<TextView>(R.id.growsnapToolbarRightButton)

        toolbarTitle.text = context.resources.getString(R.string.growsnap_detail_edit_title_acb_tag)
        toolbarBackButton.text = context.resources.getString(R.string.growsnap_setting_edit_toolbar_back)
        toolbarBackButtonLayout.setOnClickListener {
            dismissCallback?.invoke()
            dismiss()
        }
        toolbarRighButton.text = context.resources.getString(R.string.growsnap_setting_edit_toolbar_comp)
        toolbarRighButton.setOnClickListener {
            // タグを戻すのみでOK
            onClickComplete()
            // onClickComplete runs first so the callback receives the freshly rebuilt list, not
            // the one passed to the constructor.
            callback?.invoke(selectedList)
        }

        // db からタグを取得
        val writableDb = DataManager.getDataBase(context)
        // Rows are fetched for the logged-in user's accountListId.
        tagDataList = TagData().select(writableDb, GrowsnapApplication.instance.user.accountListId)
        // 自動タグ除外
        tagDataList = tagDataList.filter { it.type == 2 }.toList()

        // The database is closed once the rows are in memory; the rest of the dialog works only on
        // tagDataList.
        writableDb.close()

        // タグを選択されている状態で取得する
        for(i in 0 until selectedList.size) {
            // Matching is by accountTagId. A duplicate in selectedList only sets the same flag
            // again, and ids missing from tagDataList are ignored.
            for (j in 0 until tagDataList.size) {
                if (selectedList[i].accountTagId == tagDataList[j].accountTagId) {
                    tagDataList[j].selected = true
                }
            }
        }

        val recyclerViewEdit = findViewById<RecyclerView>(R.id.growsnapDetailEditTagRecyclerView)

        val flexboxLayoutManager = FlexboxLayoutManager(recyclerViewEdit.context)
        flexboxLayoutManager.flexDirection = FlexDirection.ROW
        flexboxLayoutManager.flexWrap = FlexWrap.WRAP
        recyclerViewEdit.apply {
            setHasFixedSize(true)
            layoutManager = flexboxLayoutManager
            // The adapter holds the same list reference, not a copy, which is what lets its
            // toggles reach onClickComplete.
            val tagAdapter = TagDataSelectAdapter(recyclerViewEdit.context, tagDataList)
            adapter = tagAdapter
        }

        // 空表示処理
        if (tagDataList.isEmpty()) {
            findViewById<RecyclerView>(R.id.growsnapDetailEditTagRecyclerView).visibility = View.GONE
            findViewById<TextView>(R.id.growsnapDetailEditTagEmptyView).visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.growsnapDetailEditTagRecyclerView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.growsnapDetailEditTagEmptyView).visibility = View.GONE
        }

    }

    /**
     * The hardware back key follows the same path as the toolbar back button, so dismissCallback
     * fires on either.
     */
    override fun onBackPressed() {
        // dismiss処理
        dismissCallback?.invoke()
        dismiss()
    }

    /**
     * Result order follows tagDataList, not tap order. For example, with tags A, B, C where C and
     * then A are ticked, selectedList becomes [A, C].
     */
    private fun onClickComplete() {
        val editList = mutableListOf<TagData>()
        for(i in 0 until tagDataList.size) {
            if (tagDataList[i].selected) {
                editList.add(tagDataList[i])
            }
        }
        selectedList = editList
    }

}
