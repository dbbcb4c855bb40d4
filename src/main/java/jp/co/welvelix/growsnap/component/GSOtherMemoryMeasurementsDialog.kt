/*
 * A full-screen dialog that edits one child's height, weight and weight unit, stored in the
 * per-child maps of a GrowsnapModelPartial under accountChildrenId. Each time the dialog starts,
 * it copies those map values into the input fields, and it loads the child's name from the
 * database for the toolbar title. The toolbar's right text parses the fields, writes them back
 * into the same model maps and hands the model to the callback. Back press and the toolbar back
 * area skip the write and run dismissCallback instead. Open it through show(callback,
 * dismissCallback) so that both callbacks are set before the first tap.
 */
package jp.co.welvelix.growsnap.component

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.common.DataManager
import jp.co.welvelix.growsnap.common.RealmWrapper
import jp.co.welvelix.growsnap.db.model.ChildData

/**
 * 編集 身長・体重
 */
class GSOtherMemoryMeasurementsDialog(context: Context, private val accountChildrenId: Int, var growsnapModel: GrowsnapModelPartial) : Dialog(context) {

    /**
     * Receives the same growsnapModel instance after complete() has written the edits into it; it
     * is not called when the user leaves without saving.
     */
    var callback: ((GrowsnapModelPartial) -> Unit)? = null
    /**
     * Called only when the user leaves without saving (back press or toolbar back). complete()
     * dismisses without invoking it.
     */
    var dismissCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView below, otherwise the platform
        // throws.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // set dialog
        val lp = window!!.attributes
        // このDialogが、statusBarに
        val rect = Rect()
        // The visible display frame is the window's usable area on screen, and the dialog's size
        // is derived from it.
        window?.decorView?.getWindowVisibleDisplayFrame(rect)
        // statusBarの高さ
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // Looks up the platform's status_bar_height dimension by name and reads it in pixels.
        val statusBarHeight = context.resources.getDimensionPixelSize(resId)
        // Turns the frame into a size. For example, left 0, right 1080, bottom 2340 and a status
        // bar of 72 give width 1080 and height 2268.
        rect.right -= rect.left
        rect.bottom -= statusBarHeight
        lp.width = rect.right // set dialog width
        lp.height = rect.bottom // set dialog height
        // Assigning the attributes back is what applies the new width and height to the window.
        window!!.attributes = lp
        window?.attributes?.windowAnimations = R.style.GsMemoryDialogTheme
        setContentView(R.layout.dialog_child_measurements)
        initView()
        // Keeps the unit label in step with the radio selection, and any id other than the g
        // button shows kg. It is registered before onStart, so the programmatic check in
        // setViewValue also updates the label.
        findViewById<RadioGroup>(R.id.childMeasurementsWeightRadioGroup).setOnCheckedChangeListener { _, i ->
            val unitStr = when (i) {
                R.id.childMeasurementsWeightRadioG -> R.string.growsnap_detail_weight_unit_g
                else -> R.string.growsnap_detail_weight_unit_kg
            }
            val weightUnit = findViewById<TextView>(R.id.childMeasurementsWeightUnit)
            weightUnit.text = context.resources.getString(unitStr)
        }
    }

    /**
     * onStart runs on every show, so the fields are refilled from the model each time and unsaved
     * text from an earlier visit is replaced where the model has a value.
     */
    override fun onStart() {
        super.onStart()
        setViewValue()
    }

    /**
     * Leaves without touching the model.
     */
    override fun onBackPressed() {
        dismissCallback?.invoke()
        this.dismiss()
    }

    /**
     * 表示
     */
    fun show(callback: (GrowsnapModelPartial) -> Unit, dismissCallback: (() -> Unit)? = null) {
        // A later show without a dismissCallback resets it to null.
        this.callback = callback
        this.dismissCallback = dismissCallback
        super.show()
    }

    /**
     * viewの設定
     */
    private fun initView() {
        // toolbar
        findViewById<View>(R.id.childMeasurementsToolbar).findViewById<TextView>(R.id.toolbarBackText).text = context.resources.getString(R.string.growsnap_setting_edit_toolbar_back)
        findViewById<View>(R.id.childMeasurementsToolbar).findViewById<LinearLayout>(R.id.toolbarBackArea).setOnClickListener {
            dismissCallback?.invoke()
            this.dismiss()
        }
        findViewById<View>(R.id.childMeasurementsToolbar).findViewById<TextView>(R.id.toolbarRightText).text = context.resources.getString(R.string.growsnap_setting_edit_toolbar_comp)
        findViewById<View>(R.id.childMeasurementsToolbar).findViewById<TextView>(R.id.toolbarRightText).setOnClickListener {
            complete()
        }
    }

    /**
     * データ表示
     */
    @SuppressLint("SetTextI18n")
    private fun setViewValue() {
        // A fresh database handle for each call, closed in finally even if the lookup throws.
        val sqlite: RealmWrapper = DataManager.getDataBase(context)
        try {
            // 対象の子供データを取得
            val data = ChildData().selectOne(sqlite, accountChildrenId)

            // If no child row is found, the title is set to null, which shows as empty text.
            findViewById<View>(R.id.childMeasurementsToolbar).findViewById<TextView>(R.id.toolbarTitleText).text = data?.getName()
            // 身長
            growsnapModel.height?.get(accountChildrenId)?.let {
                // Only a non-null entry for this child fills the field; a missing map, key or
                // value leaves the field as it was.
                findViewById<TwoByteOnlyEditText>(R.id.childMeasurementsHeightEdit).setText(it.toString())
            }
            // 体重
            growsnapModel.weight?.get(accountChildrenId)?.let {
                findViewById<TwoByteOnlyEditText>(R.id.childMeasurementsWeightEdit).setText(it.toString())
            }
            // 体重単位
            growsnapModel.weight_unit?.get(accountChildrenId)?.let {
                // Unit codes are 0 for kg and 1 for g, the same mapping complete() writes back.
                // Any other code leaves the radio selection unchanged.
                when (it) {
                    0 -> findViewById<RadioGroup>(R.id.childMeasurementsWeightRadioGroup).check(R.id.childMeasurementsWeightRadioKG)
                    1 -> findViewById<RadioGroup>(R.id.childMeasurementsWeightRadioGroup).check(R.id.childMeasurementsWeightRadioG)
                }
            }
        } finally {
            sqlite.close()
        }
    }

    /**
     * ほぞん実行
     */
    private fun complete() {
        // 身長
        try {
            // Empty text or a value of zero is stored as null, so "0.0" clears the height and
            // "85.5" stores 85.5f. Text that toFloat cannot parse throws, which shows a warning
            // toast and returns with the dialog still open and no callback.
            val edit = findViewById<TwoByteOnlyEditText>(R.id.childMeasurementsHeightEdit)
            if (edit.text.toString() != "") {
                val height = edit.text.toString().toFloat()
                if (height == 0.0f) {
                    growsnapModel.height?.put(accountChildrenId, null)
                } else {
                    growsnapModel.height?.put(accountChildrenId, height)
                }
            } else {
                growsnapModel.height?.put(accountChildrenId, null)
            }
        } catch (e: Exception) {
            Toast.makeText(context,
                    context.getString(R.string.growsnap_setting_edit_height_warn),
                    Toast.LENGTH_SHORT).show()
            return
        }
        // 体重
        try {
            // The unit is saved only alongside a non-empty weight. If this block fails, a height
            // already written above stays in the model even though the callback is not run.
            val edit = findViewById<TwoByteOnlyEditText>(R.id.childMeasurementsWeightEdit)
            if (edit.text.toString() != "") {
                val weight = edit.text.toString().toFloat()
                if (weight == 0.0f) {
                    growsnapModel.weight?.put(accountChildrenId, null)
                } else {
                    growsnapModel.weight?.put(accountChildrenId, weight)
                }
                // 体重単位口
                val weightArray = findViewById<RadioGroup>(R.id.childMeasurementsWeightRadioGroup)
                val index = when (weightArray.checkedRadioButtonId) {
                    R.id.childMeasurementsWeightRadioKG -> 0
                    R.id.childMeasurementsWeightRadioG -> 1
                    else -> -1
                }
                // With no radio button checked (-1), the stored unit is left unchanged.
                if (index >= 0) {
                    growsnapModel.weight_unit?.put(accountChildrenId, index)
                }
            } else {
                // Clearing the weight also resets the unit to 0, which is kg.
                growsnapModel.weight?.put(accountChildrenId, null)
                growsnapModel.weight_unit?.put(accountChildrenId, 0)
            }
        } catch (e: Exception) {
            Toast.makeText(context,
                    context.getString(R.string.growsnap_setting_edit_height_warn),
                    Toast.LENGTH_SHORT).show()
            return
        }
        // The callback sees the updated model before the dialog closes.
        callback?.invoke(growsnapModel)
        this.dismiss()
    }
}
