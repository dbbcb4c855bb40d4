/*
 * Shows a full-screen dialog for setting the child name, age and (for non-Japanese templates)
 * month that are printed on an album, plus which child tags apply to the growsnap model. onCreate
 * sizes the window and wires the toolbar, and onStart loads the tag lists from the database into a
 * four-column grid and fills the text fields. Edits to the fields go through one TextWatcher that
 * refreshes the colour of the complete text. Tapping complete copies the selected tags and the
 * field texts back into growsnapModel and hands it to callback, so show must be used to register
 * callbacks before the dialog appears.
 */
package jp.co.welvelix.growsnap.component

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.welvelix.growsnap.GalleryActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.common.DataManager
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.RealmWrapper
import jp.co.welvelix.growsnap.db.model.TagData

/**
 * プリントアルバム専用の子供設定ダイアログ
 * GSDetailEditChildDialogと共通の部分はGsDetailEditChildDialog.ChildDataGridAdapterのみ
 */
class GSEditPrintChildDialog(context: Context, growsnapModel: GrowsnapModelPartial, private val isJaTemplate: Boolean) : Dialog(context) {
    /**
     * Receives the edited model on complete; set by show and invoked only while isEnabled is true.
     */
    var callback: ((GrowsnapModelPartial) -> Unit)? = null
    var dismissCallback: (() -> Unit)? = null
    var growsnapModel = growsnapModel //対象グロースナップ

    private var isEnabled: Boolean = true //完了ボタン有効
    private var isChildEnabled: Boolean = true //子供アイコン選択or名前設定が済んでいるか

    var childDataList: List<TagData>? = null //子供タグ
    private var tagDataList: List<TagData>? = null //ユーザータグ

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView adds content, so this runs
        // first.
        window?.requestFeature(Window.FEATURE_NO_TITLE)

        window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)

        //背景色を透明に
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // ダイアログの幅、高さを設定
        val params = window!!.attributes
        val rect = Rect()
        window?.decorView?.getWindowVisibleDisplayFrame(rect)

        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")  // ステータスバーの高さを取得
        val statusBarHeight = context.resources.getDimensionPixelSize(resourceId)
        params.width = rect.right - rect.left                                       // 画面の幅
        // The height is the visible frame's bottom minus the status bar, e.g. a bottom of 1920 px
        // and a 72 px bar give 1848 px.
        params.height = rect.bottom - statusBarHeight                               // 画面の高さ

        window!!.attributes = params

        window?.attributes?.windowAnimations = R.style.GsMemoryDialogTheme

        setContentView(R.layout.dialog_growsnap_print_child)

        initView()
    }

    override fun onStart() {
        super.onStart()
        val ageText = findViewById<EllipsisEditTextView>(R.id.growsnapPrintChildAgeMonth)
        // Japanese templates have no month field, so it is hidden here and also skipped when
        // filling and saving.
        if (isJaTemplate) {
            ageText.visibility = View.GONE
        } else {
            ageText.visibility = View.VISIBLE
        }
        setViewValue()
        setIsEnabled(isChildEnabled)
    }

    override fun onBackPressed() {
        dismissCallback?.invoke()

        super.onBackPressed()
    }

    private fun initView() {
        findViewById<View>(R.id.growsnapPrintChildToolbar).findViewById<ImageButton>(R.id.toolbarBackImage).setImageDrawable(context.getDrawable(R.drawable.ic_android_close))
        findViewById<View>(R.id.growsnapPrintChildToolbar).findViewById<ImageButton>(R.id.toolbarBackImage).setOnClickListener {
            dismissCallback?.invoke()
            dismiss()
        }

        findViewById<View>(R.id.growsnapPrintChildToolbar).findViewById<TextView>(R.id.toolbarRightText).text = context.resources.getString(R.string.growsnap_edit_print_child_complete)
        findViewById<View>(R.id.growsnapPrintChildToolbar).findViewById<TextView>(R.id.toolbarRightText).setOnClickListener {
            if (isEnabled) {
                onClickComplete()
            }
        }
    }

    private fun setViewValue() {
        val accountTagId = growsnapModel.account_tag_id
        // With no tags on the model the grid is not built and childDataList stays null, so
        // complete writes null back to account_tag_id.
        if (accountTagId != null) {
            val realm = DataManager.getDataBase(context)
            try {
                setChildIconList(realm, accountTagId)
            } finally {
                realm.close()
            }
        }

        findViewById<EllipsisEditTextView>(R.id.growsnapPrintChildName).setText(growsnapModel.print_name ?: "")
        findViewById<EllipsisEditTextView>(R.id.growsnapPrintChildAge).setText(growsnapModel.print_age ?: "")
        if (!isJaTemplate) {
            findViewById<EllipsisEditTextView>(R.id.growsnapPrintChildAgeMonth).setText(growsnapModel.print_age_month ?: "")
        }

        // The same watcher is shared by all three fields, so any edit refreshes the complete text
        // colour.
        findViewById<EllipsisEditTextView>(R.id.growsnapPrintChildName).addTextChangedListener(textWatcer)
        findViewById<EllipsisEditTextView>(R.id.growsnapPrintChildAge).addTextChangedListener(textWatcer)
        findViewById<EllipsisEditTextView>(R.id.growsnapPrintChildAgeMonth).addTextChangedListener(textWatcer)
    }

    /**
     * 表示したデータの子供のアイコンをリストにセット
     */
    private fun setChildIconList(realm: RealmWrapper, childIdList: List<Int>) {
        // Loads every tag of the user's account list, then splits it into child tags (type 1 with
        // childrenFlg 1) and user tags (type 2).
        val accountTagList = TagData().select(realm,
                GrowsnapApplication.instance.user.accountListId
        )

        //子供タグを抽出
        childDataList = accountTagList.filter { (it.type == 1 && it.childrenFlg == 1) }

        // Child tags already on the model start selected, e.g. model tags [3, 7, 9] with child
        // tags 3 and 7 select those two.
        val childList = childDataList!!.filter { childIdList.contains(it.accountTagId) }
        childList.forEach { it.selected = true }

        // Only user tags already attached to the model are kept, e.g. 9 from [3, 7, 9], so they
        // can be re-added on complete.
        tagDataList = accountTagList.filter { (it.type == 2 && childIdList.contains(it.accountTagId)) }

        val gridLayoutManager = GridLayoutManager(context, 4)
        val space = 10
        // A 10 dp spacing converted to pixels, e.g. density 3.0 gives 30 px.
        val itemPadding = (space * context.resources.displayMetrics.density).toInt()
        findViewById<RecyclerView>(R.id.growsnapPrintChildChildList).apply {
            setHasFixedSize(true)
            layoutManager = gridLayoutManager
            addItemDecoration(GalleryActivity.CustomItemDecoration(itemPadding))
            // The adapter receives the whole child list, and onClickComplete later reads each
            // item's selected flag from it.
            adapter = GsDetailEditChildDialog.ChildDataGridAdapter(context, childDataList!!)
        }
    }

    fun show(callback: (GrowsnapModelPartial) -> Unit, dismissCallback: (() -> Unit)? = null) {
        // Both callbacks are stored before super.show() so they are in place when onCreate and
        // onStart run.
        this.callback = callback
        this.dismissCallback = dismissCallback

        super.show()
    }

    private fun onClickComplete() {
        // Selected child ids become the new tag list, e.g. [3, 7] when children 3 and 7 are
        // selected.
        val childTagIds = childDataList?.filter { it.selected }?.map { it.accountTagId }
        val userTagIds = tagDataList?.map { it.accountTagId } as ArrayList<Int>?
        growsnapModel.account_tag_id = childTagIds as ArrayList<Int>?
        // 子供タグが選択されている場合のみユーザータグを追加
        if (!childTagIds.isNullOrEmpty()) {
            if (!userTagIds.isNullOrEmpty()) {
                // User tags are appended only when at least one child is selected: [3, 7] plus 9
                // gives [3, 7, 9], while no selection leaves an empty list and drops 9.
                growsnapModel.account_tag_id?.addAll(userTagIds)
            }
        }
        growsnapModel.print_name = findViewById<EllipsisEditTextView>(R.id.growsnapPrintChildName).text.toString()
        growsnapModel.print_age = findViewById<EllipsisEditTextView>(R.id.growsnapPrintChildAge).text.toString()
        if (!isJaTemplate) {
            growsnapModel.print_age_month = findViewById<EllipsisEditTextView>(R.id.growsnapPrintChildAgeMonth).text.toString()
        }

        // The dialog is not dismissed here; only the close button and back key dismiss it.
        callback?.invoke(growsnapModel)
    }

    private val textWatcer = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        // Each character change recolours the complete text.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            setIsEnabled(isChildEnabled)
        }
    }

    private fun setIsEnabled(enabled: Boolean) {
        // The colour follows the isEnabled field: colorMenu when it is true, colorDarkGrey
        // otherwise.
        if (isEnabled) {
            findViewById<View>(R.id.growsnapPrintChildToolbar).findViewById<TextView>(R.id.toolbarRightText).setTextColor(ContextCompat.getColor(context, R.color.colorMenu))
        } else {
            findViewById<View>(R.id.growsnapPrintChildToolbar).findViewById<TextView>(R.id.toolbarRightText).setTextColor(ContextCompat.getColor(context, R.color.colorDarkGrey))
        }
    }
}
