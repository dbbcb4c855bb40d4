/*
 * Shows a full-screen dialog for entering or editing one text item with its colour and alignment,
 * and hands the result to editingContext.updateText on save. onCreate sizes the window, wires the
 * action bar, loads colour, alignment and text from the given Text if there is one, builds one
 * swatch button per colors entry, and then calls updateView. Later clicks only change color, align
 * or configColor and call updateView, which redraws the bars and selection from those fields. A
 * layout listener on the activity's content view is added at construction and removed in dismiss,
 * and it keeps the window height equal to that view's height.
 */
package jp.co.welvelix.growsnap.edit

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.component.TwoByteOnlyEditText

/**
 * テキスト入力Dialog
 */
class TextInputDialog(val activity: Activity,
                      val editingContext: EditingContext,
                      val text: Text?) : Dialog(activity) {

    /**
     * ActivityのコンテントView
     */
    private val rootView = activity.findViewById<View>(android.R.id.content) as ViewGroup

    /**
     * ActivityのコンテントViewのリスナ
     */
    private val onLayoutChangeListener =
            View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                val attributes = window?.attributes
                // Runs after every layout change of the content view, so the window height set in
                // onCreate is later replaced by the content view's measured height.
                attributes?.height = rootView.measuredHeight
                window?.attributes = attributes
            }

    init {
        // Registered in the constructor, before show, so it is active for the dialog's whole life
        // until dismiss removes it.
        rootView.addOnLayoutChangeListener(onLayoutChangeListener)
    }

    override fun dismiss() {
        super.dismiss()
        // Removing the listener here keeps the activity's content view from holding this dialog
        // after it closes.
        rootView.removeOnLayoutChangeListener(onLayoutChangeListener)
    }

    companion object {

        fun show(context: Activity, editingContext: EditingContext, text: Text?) {
            // The caller keeps no reference to the dialog, and the dialog reports results only
            // through editingContext.
            TextInputDialog(context, editingContext, text).show()
        }
    }

    /**
     * These defaults (black, left) apply when no Text is passed; color is compared by plain string
     * equality with each swatch's colorString.
     */
    private var color = "#000000"
    private var align = "left"
    /**
     * true shows the colour bar and false shows the alignment bar; updateView reads it on every
     * refresh.
     */
    private var configColor = true
    /**
     * Kept in sync with the edit field by the TextWatcher and read by updateText on save.
     */
    private var textData = ""
    private val colorButtons: MutableList<TextColorView> = mutableListOf()

    /**
     * In each pair, first becomes the swatch's colorCode and second its markerColorCode; onCreate
     * creates one button per pair, in this order.
     */
    private val colors = arrayOf(
            Pair(0x000000, 0xffffff),
            Pair(0xffffff, 0),
            Pair(0xff2f2f, 0xffffff),
            Pair(0xffa013, 0xffffff),
            Pair(0xfcec08, 0),
            Pair(0x37c114, 0xffffff),
            Pair(0x12cd8e, 0xffffff),
            Pair(0x00c6d6, 0xffffff),
            Pair(0x0477d7, 0xffffff),
            Pair(0x662eff, 0xffffff),
            Pair(0xaf11f2, 0xffffff),
            Pair(0xff3eb2, 0xffffff),
            Pair(0xb7f1ff, 0),
            Pair(0xffbdcd, 0))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requestFeature has to run before setContentView below, or the platform throws.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        )
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // 表示用のwindowのサイズを画面全体に伸ばす
        val lp = window!!.attributes
        val rect = Rect()
        // ウィンドウ上のビューの表示領域のサイズを取得
        // ここにはステータスバーが含まれていない
        window?.decorView?.getWindowVisibleDisplayFrame(rect)
        val context = context
        // ステータスバーの高さを取得
        val statusBarId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the resource is missing, and getDimensionPixelSize then
        // throws Resources.NotFoundException.
        val statusBarHeight = context.resources.getDimensionPixelSize(statusBarId)

        // ステータスバーを除いた画面全体のサイズを取得
        var width = rect.right - rect.left
        // For example, a frame from 0 to 1080 wide with bottom 1920 and a 72px status bar gives a
        // window of 1080 by 1848.
        var height = rect.bottom - statusBarHeight
        // ウィンドウサイズを設定
        lp.width = width
        lp.height = height
        window?.setGravity(Gravity.TOP)
        // The edited attributes take effect only when they are assigned back to the window.
        window!!.attributes = lp

        // アニメーション効果
        window?.attributes?.windowAnimations = R.style.EditorTextInputTheme

        setContentView(R.layout.growsnap_editor_text_input)

        // Inside this block, findViewById searches only the top action bar's children.
        with(findViewById<ViewGroup>(R.id.topActionBar)) {
            val title = findViewById<ViewGroup>(R.id.popUpActionTitleContainer)
            val closeImage: ImageView = findViewById(R.id.popUpActionCloseImage)
            val saveText: TextView = findViewById(R.id.popUpActionSaveText)
            closeImage.setImageResource(R.drawable.ic_android_close)
            saveText.text = getStringFromResource(R.string.editor_free_text_save)
            saveText.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Save applies the edit before closing, while tapping the title container
                    // closes without applying anything.
                    updateText()
                    dismiss()
                }
            })
            title.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                }
            })
        }
        val text = text
        if (text != null) {
            // Lowercasing lets "CENTER" match the lowercase "center" checks in updateView and the
            // button tags.
            color = text.color.toLowerCase()
            align = text.align.toLowerCase()
            textData = text.value
        }
        // The text is set before the watcher is attached, so loading it does not go through
        // onTextChanged; textData already holds the same value.
        findViewById<TwoByteOnlyEditText>(R.id.editorTextInputText).setText(textData)
        findViewById<TwoByteOnlyEditText>(R.id.editorTextInputText).addTextChangedListener(object :
                TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Every change is copied here, so updateText sees the latest content without
                // reading the view.
                textData = if (text == null) "" else text.toString()
            }
        })

        findViewById<ImageButton>(R.id.editorEditTextAlign).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                configColor = false
                updateView()
            }
        })

        findViewById<ImageButton>(R.id.editorEditTextColor).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                configColor = true
                updateView()
            }
        })
        // Each button goes into colorButtons, so updateView can mark the selected one, and into
        // the colour bar in array order.
        colors.forEachIndexed { _, color ->
            val colorInt = color.first
            val markerColorInt = color.second
            val button = TextColorView(context)
            button.colorCode = colorInt
            button.markerColorCode = markerColorInt
            button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // The qualifier is needed because the lambda parameter color hides the field.
                    this@TextInputDialog.color = button.colorString
                    updateView()
                }
            })
            colorButtons.add(button)
            findViewById<LinearLayout>(R.id.editorEditTextColorBar).addView(button)
        }

        getAlignButtons().forEach { button ->
            button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The tag must be a String such as "left", "center" or "right", or the cast
                    // throws; the value becomes align as it is.
                    this@TextInputDialog.align = button.tag as String
                    updateView()
                }
            })
        }

        // Called once all swatches exist, so the initial colour and alignment show as selected.
        updateView()

        // Asks for the soft keyboard to be shown whenever the dialog window has focus.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    /**
     * Looked up on each call, and always ordered left, center, right.
     */
    private fun getAlignButtons(): Array<ImageButton> {
        return arrayOf(
                findViewById(R.id.editorEditTextAlignLeft),
                findViewById(R.id.editorEditTextAlignCenter),
                findViewById(R.id.editorEditTextAlignRight)
        )
    }

    /**
     * Rebuilds the whole visual state from configColor, color and align, so calling it twice has
     * no further effect.
     */
    private fun updateView() {
        if (configColor) {
            findViewById<LinearLayout>(R.id.editorEditTextAlignBar).visibility = View.GONE
            findViewById<LinearLayout>(R.id.editorEditTextColorBar).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.editorEditTextAlignBar).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.editorEditTextColorBar).visibility = View.GONE
        }
        if (configColor) {
            findViewById<ImageButton>(R.id.editorEditTextColor)
                    .setImageResource(R.drawable.ic_editor_text_edit_color_selected)
        } else {
            findViewById<ImageButton>(R.id.editorEditTextColor)
                    .setImageResource(R.drawable.ic_editor_text_edit_color_default)
        }
        if (configColor) {
            findViewById<ImageButton>(R.id.editorEditTextAlign)
                    .setImageResource(R.drawable.ic_editor_text_edit_align_default)
        } else {
            findViewById<ImageButton>(R.id.editorEditTextAlign)
                    .setImageResource(R.drawable.ic_editor_text_edit_align_selected)
        }
        colorButtons.forEach { button ->
            Log.log(button.colorString + " " + color)
            // Only a swatch whose colorString equals color is selected; if none matches, none is
            // highlighted.
            button.isSelected = button.colorString == color
            button.invalidate()
        }
        getAlignButtons().forEach { button ->
            val imageId = if (button.tag == align) {
                // Any tag other than "center" or "left" gets the right-align icon.
                when (button.tag as String) {
                    "center" -> R.drawable.ic_editor_text_edit_align_center_selected
                    "left" -> R.drawable.ic_editor_text_edit_align_left_selected
                    else -> R.drawable.ic_editor_text_edit_align_right_selected
                }
            } else {
                when (button.tag as String) {
                    "center" -> R.drawable.ic_editor_text_edit_align_center_default
                    "left" -> R.drawable.ic_editor_text_edit_align_left_default
                    else -> R.drawable.ic_editor_text_edit_align_right_default
                }
            }
            button.setImageResource(imageId)
        }
        // An align value other than these three leaves the edit field's gravity unchanged.
        when (align) {
            "left" -> findViewById<TwoByteOnlyEditText>(R.id.editorTextInputText).gravity =
                    Gravity.LEFT or Gravity.TOP
            "center" -> findViewById<TwoByteOnlyEditText>(R.id.editorTextInputText).gravity =
                    Gravity.CENTER_HORIZONTAL or Gravity.TOP
            "right" -> findViewById<TwoByteOnlyEditText>(R.id.editorTextInputText).gravity =
                    Gravity.RIGHT or Gravity.TOP
        }
    }

    /**
     * Whitespace is trimmed, for example "  hi " becomes "hi"; an empty result applies nothing,
     * though the save handler still dismisses the dialog.
     */
    private fun updateText() {
        // 値の検証
        val trimmedText = textData.trim()
        // 編集結果を適用する
        if (trimmedText != "") {
            editingContext.updateText(
                    text,
                    align,
                    color,
                    trimmedText
            )
        }
    }
}
