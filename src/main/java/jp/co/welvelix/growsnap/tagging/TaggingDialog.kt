/*
 * Shows a frameless dialog where the user chooses which growth records of the current account list
 * should carry one tag, then sends that choice to the server. onViewCreated reads the tag, then
 * builds a list of GrowsnapTaggingData whose selected flag is true when a record already has the
 * tag. It passes that list to TaggingGsListAdapter, which draws a two-column grid of thumbnails
 * with checkboxes. The sort spinner, the select-all check and the per-item checks all write to the
 * list the adapter holds, and the selected count is refreshed through the TaggingCheckListener
 * callback. The complete button posts the selected ids, and on a "200" code it asks the growsnap
 * service to reload its list before closing.
 */
package jp.co.welvelix.growsnap.tagging

import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Random

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.TagConnectGsModel
import jp.co.welvelix.growsnap.common.AsyncDrawable
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.GrowsnapListImageLoaderTask
import jp.co.welvelix.growsnap.common.existsLocalFile
import jp.co.welvelix.growsnap.common.getFile
import jp.co.welvelix.growsnap.common.localThreadPool
import jp.co.welvelix.growsnap.common.s3AcessThreadPool
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.component.GlobalProgress
import jp.co.welvelix.growsnap.component.RoundRectImageView
import jp.co.welvelix.growsnap.db.model.GrowsnapListData
import jp.co.welvelix.growsnap.utils.appComponent
import jp.co.welvelix.growsnap.utils.launchUI

import kotlin.math.ceil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 子供のタグ付け画面の表示
 *
 */
class TaggingDialog : DialogFragment() {

    /**
     * Created in onCreateView, so showProgress, dismissProgress and onStop all need the view to
     * have been inflated first.
     */
    private lateinit var progress: GlobalProgress
    /**
     * Rebuilt from the database on every sort change; the adapter edits the selected flags of
     * these same objects.
     */
    private lateinit var gsDataList: ArrayList<GrowsnapTaggingData>
    /**
     * Recomputed from the adapter after the grid is set up and on every checkbox change, so the
     * saved value is overwritten in onViewCreated.
     */
    internal var selectedGsCount = 0
    /**
     * Spinner position, where 0 means order by event date and any other value means order by
     * update date in getGrowsnapData.
     */
    private var tmpSortValue = 0
    /**
     * newInstanceで外部から値をセットする
     */
    internal var selectedAccountTagId: Int = -1
    /**
     * Falls back to an empty string when the tag is not found, and is shown inside the
     * introduction text.
     */
    private var tagName = ""
    /**
     * When true the header shows the round child photo; when false the photo is hidden and the
     * header gets the tag background colour.
     */
    private var isFamily = false

    companion object {
        const val GS_COL_SPAN_COUNT = 2

        /**
         * The values are set directly on the fields, so after recreation they come back only
         * through onSaveInstanceState and restoreInstanceState.
         */
        fun newInstance(tagId: Int, isFamily: Boolean): TaggingDialog {
            return TaggingDialog().apply {
                selectedAccountTagId = tagId
                this.isFamily = isFamily
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_tagging, container, false)
        progress = GlobalProgress(view.context)
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //ダイアログをフレーム無しのスタイルとする
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restoring first means a recreated dialog looks up the same tag id and sort order as
        // before.
        savedInstanceState?.let {
            restoreInstanceState(it)
        }
        //選択した子供の情報の取得
        //tagDataが選択されたtagIdとして検索をかける
        val tagData = appComponent()?.tagDao()?.select(selectedAccountTagId)
        // A missing tag row or the default id of -1 shows an error toast and closes the dialog.
        if (tagData == null || selectedAccountTagId == -1) {
            Toast.makeText(view.context, R.string.tagging_load_error, Toast.LENGTH_SHORT).show()
            dismiss()
        }
        this.tagName = tagData?.name ?: ""
        //成長の記録のデータを取得
        this.gsDataList = getGrowsnapData()
        //タイトル部
        requireView().findViewById<View>(R.id.taggingToolbar)
                .findViewById<TextView>(R.id.toolbarTitleText).text = resources.getString(R.string.tagging_title)
        requireView().findViewById<View>(R.id.taggingToolbar)
                .findViewById<ImageButton>(R.id.toolbarBackImage).setImageResource(R.drawable.ic_android_close)
        // The close button asks for confirmation: OK dismisses the dialog and cancel does nothing.
        requireView().findViewById<View>(R.id.taggingToolbar)
                .findViewById<ImageButton>(R.id.toolbarBackImage).setOnClickListener {
                    GlobalScope.launch(Dispatchers.Main) {
                        showDialog(view.context, null,
                                resources.getString(R.string.tagging_back_dialog_msg),
                                resources.getString(R.string.tagging_back_dialog_ok),
                                DialogInterface.OnClickListener { _, _ -> dismiss() },
                                resources.getString(R.string.tagging_back_dialog_cancel),
                                DialogInterface.OnClickListener { _, _ -> })
                    }
                }
        requireView().findViewById<View>(R.id.taggingToolbar)
                .findViewById<TextView>(R.id.toolbarRightText).text = resources.getString(R.string.tagging_complete)
        // completeBtnOnClickListener is a property initialised when the object is constructed, so
        // it already exists here.
        requireView().findViewById<View>(R.id.taggingToolbar)
                .findViewById<TextView>(R.id.toolbarRightText).setOnClickListener(completeBtnOnClickListener)
        //ヘッダー部
        if (isFamily) {
            // The family photo is fetched into the "child_thumb" area and decoded from the
            // returned file path; a null file leaves the image empty.
            if (tagData?.photo != null && tagData.photo != "") {
                tagData.apply {
                    getFile("child_thumb", tagData.photo) {
                        if (it != null) {
                            requireView().findViewById<RoundRectImageView>(R.id.tagRoundImageView)
                                    .setImageBitmap(BitmapFactory.decodeFile(it.path))
                        }
                    }
                }
            } else {
                // nextInt(5) + 1 gives 1 to 5, so a roll of 3 loads "child_photo_upload3.png" from
                // assets; use closes the stream after decoding.
                val number = Random().nextInt(5) + 1
                val path = "child_photo_upload$number.png"
                val bitmap = view.context.resources.assets.open(path).use {
                    BitmapFactory.decodeStream(it)
                }
                requireView().findViewById<RoundRectImageView>(R.id.tagRoundImageView)
                        .setImageBitmap(bitmap)
            }
        } else {
            requireView().findViewById<RoundRectImageView>(R.id.tagRoundImageView).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.taggingHeader).setBackgroundResource(R.color.tag_background_color)
        }
        requireView().findViewById<TextView>(R.id.taggingIntroduction)
                .text = resources.getString(R.string.tagging_introduction, tagName)
        //タグ部
        //子供の成長の記録のソートのセレクタ
        requireView().findViewById<Spinner>(R.id.taggingGsSortSpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // The cast needs the grid adapter set further below to be in place when this fires.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position is stored so that getGrowsnapData picks the right order and the
                // choice survives in the saved state.
                tmpSortValue = parent?.selectedItemPosition ?: 0
                //一度GSのリストを取得しなおす
                gsDataList = getGrowsnapData()
                //アダプターのリストを差し替え
                (requireView().findViewById<RecyclerView>(R.id.taggingGsRecyclerView)
                        .adapter as TaggingGsListAdapter).setGsList(gsDataList)
                //表示を更新
                requireView().findViewById<RecyclerView>(R.id.taggingGsRecyclerView).adapter?.notifyDataSetChanged()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                //特に何もさせない
            }
        }
        // Installs the spinner adapter and selects the restored position, or 0 on a fresh start.
        if (tmpSortValue != 0) {
            setGsSortSpinner(tmpSortValue)
            setGsSortValue(tmpSortValue)
        } else {
            setGsSortSpinner(0)
            setGsSortValue(0)
        }
        //全て選択のチェック
        requireView().findViewById<CheckBox>(R.id.taggingAllSelectedCheck).setOnCheckedChangeListener { _, isChecked ->
            //全て選択と全て解除だけでチェックの切り替えはしない
            (requireView().findViewById<RecyclerView>(R.id.taggingGsRecyclerView)
                    .adapter as TaggingGsListAdapter).selectedAllChange(isChecked)
        }
        //成長記録のGrid部
        requireView().findViewById<RecyclerView>(R.id.taggingGsRecyclerView).apply {
            // Two columns, matching the width division that the adapter uses for thumbnail size.
            layoutManager = GridLayoutManager(view.context, GS_COL_SPAN_COUNT)
            val gsAdapter = TaggingGsListAdapter(gsDataList)
            // Each change recounts the whole list instead of adding or subtracting one, so the
            // count always matches the flags.
            gsAdapter.setOnTaggingCheckListener(object : TaggingGsListAdapter.TaggingCheckListener {
                override fun onCheck(selected: Boolean) {
                    //チェックが変更された時に選択数の表示を更新
                    selectedGsCount = gsAdapter.getSelectedItemCount()
                    requireView().findViewById<TextView>(R.id.taggingSelectedGsCount).text = resources.getString(R.string.tagging_selected_gs_count, selectedGsCount)
                }
            })
            adapter = gsAdapter
            isFocusable = false
            setHasFixedSize(true)
            // The starting count comes from the flags read from the database, meaning the records
            // that already carry this tag.
            selectedGsCount = gsAdapter.getSelectedItemCount()
        }
        //選択中のGSカウント
        requireView().findViewById<TextView>(R.id.taggingSelectedGsCount).text = resources.getString(R.string.tagging_selected_gs_count, selectedGsCount)
    }

    /**
     * Leaving the screen closes the dialog; the completion path checks isResumed because of this.
     */
    override fun onPause() {
        super.onPause()
        dismiss()
    }

    /**
     * Stops any progress indicator that is still showing once the dialog is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        // プログレス止める
        progress.dismiss()
    }

    /**
     * The keys must match those read in restoreInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("tmpSortValue", tmpSortValue)
        outState.putInt("selectedAccountTagId", selectedAccountTagId)
        outState.putInt("selectedGsCount", selectedGsCount)
        outState.putString("tagName", tagName)
        outState.putBoolean("isFamily", isFamily)
    }

    /**
     * A missing tag id falls back to -1, which leads to the error toast and dismissal in
     * onViewCreated.
     */
    private fun restoreInstanceState(savedInstanceState: Bundle) {
        tmpSortValue = savedInstanceState.getInt("tmpSortValue", 0)
        selectedAccountTagId = savedInstanceState.getInt("selectedAccountTagId", -1)
        selectedGsCount = savedInstanceState.getInt("selectedGsCount", 0)
        tagName = savedInstanceState.getString("tagName", "")
        isFamily = savedInstanceState.getBoolean("isFamily")
    }

    /**
     * One tag lookup runs per record, so the cost grows with the number of records. If
     * appComponent returns null, the result is an empty list.
     */
    private fun getGrowsnapData(): ArrayList<GrowsnapTaggingData> {
        val gsDataList: ArrayList<GrowsnapTaggingData> = ArrayList()
        var tmpGsDataList: List<GrowsnapListData>?
        //userTable から 現在選択されている子供のアカウントリストIDをもらい
        //その子供に該当する growsnaptable をもらってくる
        //ソート順をここで選ぶ
        val accountListId = GrowsnapApplication.instance.user.accountListId
        // For example, tmpSortValue 0 gives event-date order, while 1 gives update-date order.
        if (tmpSortValue == 0) {
            //イベント記録順でソート
            tmpGsDataList = appComponent()?.growsnapListDao()?.selectSortByEventDate(accountListId)
        } else {
            //登録順でソート
            tmpGsDataList = appComponent()?.growsnapListDao()?.selectSortByUpdateDate(accountListId)
        }
        tmpGsDataList?.forEach {
            //listTagTableから目的のgrowsnap_idを持つtagIdをもらってきて
            //選択されたタグのIDと比較して一致していたらtrue 一致していなかったらfalse で GrowsnapTaggingDataを生成していく
            val tmpTagData = appComponent()?.growsnapListTagDataDao()?.selectTagWithGrowsnapId(it.accountGrowsnapId, this.selectedAccountTagId)
            // A record counts as selected when a link to this tag id is found, and as unselected
            // otherwise.
            gsDataList.add(GrowsnapTaggingData(growsnapListData = it, selected = (tmpTagData != null)))
        }
        return gsDataList
    }

    /**
     * Without a context the fragment is not attached, so it shows an error through the activity,
     * if there is one, and closes.
     */
    private fun setGsSortSpinner(sortValue: Int) {
        if (context == null) {
            activity?.let {
                showDialog(it, null, resources.getString(R.string.tagging_load_error), resources.getString(R.string.tagging_load_error_ok),
                        DialogInterface.OnClickListener { _, _ -> })
            }
            dismiss()
            return
        }

        // context is non-null after the check above; the adapter shows the sort labels from the
        // array resource.
        ArrayAdapter.createFromResource(context!!,
                R.array.growsnap_gs_sort,
                R.layout.growsnap_main_spinner_item
        ).also { adapter ->
            //ドロップダウン表示のレイアウト
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            requireView().findViewById<Spinner>(R.id.taggingGsSortSpinner).adapter = adapter
            requireView().findViewById<Spinner>(R.id.taggingGsSortSpinner).setSelection(sortValue)
        }
    }

    /**
     * Only changes the selection, relying on setGsSortSpinner having installed the adapter first.
     */
    private fun setGsSortValue(sortValue: Int) {
        requireView().findViewById<Spinner>(R.id.taggingGsSortSpinner).setSelection(sortValue)
    }

    internal fun showProgress() {
        progress.show()
    }

    /**
     * Does nothing when the dialog is not resumed; in that case onStop dismisses the progress.
     */
    internal fun dismissProgress() {
        if (!this.isResumed) {
            return
        }
        if (progress.showProgress) {
            progress.dismiss()
        }
    }

    /**
     * 完了ボタン押下時に選択した成長の記録のタグ付けを送信する
     */
    private val completeBtnOnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            //タグ付けの設定を送信するモデルを作成
            val model = TagConnectGsModel().apply {
                this.accountListId = GrowsnapApplication.instance.accountListId
                this.hash = GrowsnapApplication.instance.hash
                this.accountTagId = this@TaggingDialog.selectedAccountTagId
            }
            // Only checked items are sent; with nothing checked the model carries an empty list.
            val accountGrowsnapIdList = ArrayList<Int>()
            (requireView().findViewById<RecyclerView>(R.id.taggingGsRecyclerView).adapter as TaggingGsListAdapter).getSelectedItemList().forEach {
                accountGrowsnapIdList.add(it.growsnapListData.accountGrowsnapId)
            }
            model.accountGrowsnapId = accountGrowsnapIdList

            GlobalScope.launch(Dispatchers.Main) {
                showProgress()
                val responseModel = Api.registerTagWithGrowsnaps(model)
                // Only a non-null response with code "200" counts as success; any other result
                // just hides the progress with no message.
                if (responseModel != null && "200" == responseModel.code) {
                    // The service call is started from the Default dispatcher, and its callback
                    // reports whether the device was online.
                    withContext(Dispatchers.Default) {
                        GrowsnapApplication.instance.growsnapService?.apply {
                            //バックグラウンドで成長の記録リストを更新
                            setGrowsnapList { isOnline ->
                                this@TaggingDialog.launchUI {
                                    //UIスレッドで完了処理
                                    dismissProgress()
                                    // When offline, the progress is hidden but the dialog stays
                                    // open and no toast appears.
                                    if (isOnline) {
                                        context?.let { context ->
                                            Toast.makeText(context, R.string.tagging_complete_update, Toast.LENGTH_SHORT).show()
                                        }
                                        // Dismisses only if the dialog is still resumed and
                                        // showing, because it may already have been closed by
                                        // onPause.
                                        if (this@TaggingDialog.isResumed) {
                                            if (dialog != null && dialog!!.isShowing) {
                                                dismiss()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    dismissProgress()
                }
            }
        }
    }

    /**
     * 成長の記録のタグ付け状態を保持するデータ
     */
    class GrowsnapTaggingData(var growsnapListData: GrowsnapListData, var selected: Boolean)

    /**
     * 成長の記録のアダプター
     */
    class TaggingGsListAdapter(private var gsDataList: ArrayList<GrowsnapTaggingData>) : RecyclerView.Adapter<TaggingGsListAdapter.ViewHolder>() {

        /**
         * Height divided by width. With a 1080 px wide screen, each column is 540 px and the
         * requested height is ceil(540 × 1.3987421383) = 756.
         */
        companion object {
            //縦の長さ÷横の長さ
            const val GS_HEIGHT_PER = 1.3987421383
        }

        /**
         * itemView and view are the same inflated item, so both lookups search one layout.
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val imageView: ImageView = itemView.findViewById(R.id.tagginGrowsnapImageView)
            val checkBox: CheckBox = view.findViewById(R.id.taggingGrowsnapCheckBox)
        }

        /**
         * Called after every checkbox change so the dialog can refresh its selected count.
         */
        interface TaggingCheckListener {
            fun onCheck(selected: Boolean)
        }

        private var onTaggingCheckListener: TaggingCheckListener? = null

        fun setOnTaggingCheckListener(listener: TaggingCheckListener) {
            onTaggingCheckListener = listener
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val growsnapListItemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.tagging_growsnap_item, parent, false)
            return ViewHolder(growsnapListItemView)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The !! throws if a record has no thumbnail file name.
            val fileName = gsDataList[position].growsnapListData.gsThumbnailFile!!
            //cancel処理
            if (cancelWorker(fileName, holder.imageView)) {
                val task = GrowsnapListImageLoaderTask(holder.imageView)
                // 読み込みタスクを紐付けたDrawableを設定
                holder.imageView.setImageDrawable(AsyncDrawable(Resources.getSystem(), null, task))
                //使用するスレッドプールを決定
                val threadPool = if (existsLocalFile("gs_thumb", fileName)) {
                    localThreadPool
                } else {
                    s3AcessThreadPool
                }
                //スレッド実行
                task.executeOnExecutor(threadPool, "gs_thumb", fileName,
                        (holder.imageView.context.resources.displayMetrics.widthPixels / GS_COL_SPAN_COUNT).toString(),
                        ceil((holder.imageView.context.resources.displayMetrics.widthPixels / GS_COL_SPAN_COUNT) * GS_HEIGHT_PER).toInt().toString())
            }
            //imageViewにonClickListenerを付与
            holder.imageView.setOnClickListener {
                //imageViewがタッチされた時にcheckBoxの状態を反転させる
                holder.checkBox.isChecked = !holder.checkBox.isChecked
            }
            //チェックボックスの変更イベント付与
            holder.checkBox.setOnCheckedChangeListener(null)
            // Writes the new state into this position's data and notifies the dialog.
            holder.checkBox.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                gsDataList[position].selected = isChecked
                onTaggingCheckListener?.onCheck(isChecked)
            }
            // Because the listener is attached first, a state change on a recycled holder fires
            // it, writing the same value back and triggering a recount.
            holder.checkBox.isChecked = gsDataList[position].selected
        }

        /**
         * キャンセル処理
         */
        private fun cancelWorker(fileName: String, imageView: ImageView): Boolean {
            // Returns false only when the view is already loading the same file. A task for a
            // different file is cancelled, and the method returns true.
            val task = AsyncDrawable.getWorkerTask(imageView)
            if (task != null) {
                if (task.fileName == fileName) {
                    return false
                } else {
                    imageView.clearAnimation()
                    task.cancel(true)
                }
            }
            return true
        }

        override fun getItemCount(): Int {
            return gsDataList.size
        }

        /**
         * Does not refresh the grid; the caller must call notifyDataSetChanged itself.
         */
        fun setGsList(gsDataList: ArrayList<GrowsnapTaggingData>) {
            this.gsDataList = gsDataList
        }

        /**
         * Counts the selected flags across the whole list, not just the visible rows.
         */
        fun getSelectedItemCount(): Int {
            var count = 0
            gsDataList.forEach {
                if (it.selected) {
                    count++
                }
            }
            return count
        }

        /**
         * Returns the items in their current list order, which is the sort order chosen in the
         * dialog.
         */
        fun getSelectedItemList(): List<GrowsnapTaggingData> {
            var selectedList = ArrayList<GrowsnapTaggingData>()
            gsDataList.forEach {
                if (it.selected) {
                    selectedList.add(it)
                }
            }
            return selectedList
        }

        /**
         * Sets every flag, then rebinds all rows so the visible checkboxes show the new state.
         */
        fun selectedAllChange(isChecked: Boolean) {
            gsDataList.forEach {
                it.selected = isChecked
            }
            this@TaggingGsListAdapter.notifyDataSetChanged()
        }
    }
}
