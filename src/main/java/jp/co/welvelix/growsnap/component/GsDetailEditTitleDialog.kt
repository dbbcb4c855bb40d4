/*
 * A full-window dialog lets the user edit the title held in a GrowsnapModelPartial. onCreate sizes
 * the window from the visible display frame, inflates the layout and wires the toolbar through
 * initView, while onStart copies the model's current title into the edit field each time the
 * dialog is shown. Pressing the complete text writes the field back into growsnapModel.title and
 * then hands that same model to callback; the dialog does not close itself there, so the caller
 * decides. The back area and the back key run dismissCallback before closing.
 */
package jp.co.welvelix.growsnap.component

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial

/**
 * fromEdit selects the toolbar variant: true shows a close icon and disables completion once an
 * edit empties the field, false shows a title and back label and refuses an empty title with a
 * toast.
 */
class GsDetailEditTitleDialog(
    context: Context,
    var growsnapModel: GrowsnapModelPartial,
    private val fromEdit: Boolean = false
) : Dialog(context) {

    var callback: ((GrowsnapModelPartial) -> Unit)? = null
    var dismissCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView below, or the platform throws,
        // so this stays ahead of the layout inflation.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        )
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))  // 背景透明のdrawableをwindowにセットする
        // lp is the window's attributes object; its new width and height take effect when it is
        // assigned back to the window further down.
        var lp = window!!.attributes
        val rect = Rect()
        window?.decorView?.getWindowVisibleDisplayFrame(rect)

        //ステータスバーの高さを取得する
        val resourceId = context.resources.getIdentifier(
            "status_bar_height",
            "dimen",
            "android"
        )
        // If the platform has no status_bar_height dimen, getIdentifier returns 0 and this lookup
        // throws Resources.NotFoundException.
        val statusBarHeight = context.resources.getDimensionPixelSize(resourceId)

        //横幅は横の座標を考慮してのフルサイズ
        val dialogHorizon: Int = rect.right - rect.left

        //縦幅はステータスバー分を抜いてのフルサイズ
        val dialogHeight: Int = rect.bottom - statusBarHeight

        //ダイアログ本体のサイズ設定
        lp.width = dialogHorizon
        // Example: a visible frame from 0 to 1080 across with bottom 2340 and an 84 px status bar
        // gives a 1080 by 2256 dialog.
        lp.height = dialogHeight

        window!!.attributes = lp

        // Windowのアニメーション設定
        val window = window
        val wlp = window?.attributes
        wlp?.windowAnimations = R.style.GsMemoryDialogTheme

        setContentView(R.layout.growsnap_detail_edit_title)

        initView()
    }

    override fun onStart() {
        super<Dialog>.onStart()

        // Loading the title here rather than in onCreate, which runs once per instance, refreshes
        // the field from growsnapModel on every show, replacing any unsaved text.
        setViewValue()
    }

    private fun initView() {
        val edit = findViewById<EllipsisEditTextView>(R.id.growsnapEditTitleEdit)
        edit.toTransparent()

        if (fromEdit) {
            val toolbar: View = findViewById(R.id.growsnapEditTitleToolbar)
            // Only this branch attaches the watcher, so the complete text's enabled state and
            // colour track the input only in edit mode.
            edit.addTextChangedListener(textWatcher)

            val backImage = toolbar.findViewById<ImageButton>(R.id.toolbarBackImage)
            backImage.setImageDrawable(context!!.getDrawable(R.drawable.ic_android_close))

            val backArea = toolbar.findViewById<LinearLayout>(R.id.toolbarBackArea)
            backArea.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    dismissCallback?.invoke()
                    dismiss()
                }
            })

            val compText = toolbar.findViewById<TextView>(R.id.toolbarRightText)
            compText.text =
                context.resources.getString(R.string.growsnap_setting_edit_toolbar_comp)

            compText.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The model is updated before callback runs so the receiver sees the new
                    // title.
                    onClickComplete()
                    callback?.invoke(growsnapModel)
                }
            })
        } else {
            val toolbar: View = findViewById(R.id.growsnapEditTitleToolbar)
            val title = toolbar.findViewById<TextView>(R.id.toolbarTitleText)
            title.text =
                context.resources.getString(R.string.growsnap_detail_edit_title_acb_title)

            val backText = toolbar.findViewById<TextView>(R.id.toolbarBackText)
            backText.text =
                context.resources.getString(R.string.growsnap_setting_edit_toolbar_back)

            val backArea = toolbar.findViewById<LinearLayout>(R.id.toolbarBackArea)
            backArea.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    dismissCallback?.invoke()
                    dismiss()
                }
            })

            val compText = toolbar.findViewById<TextView>(R.id.toolbarRightText)
            compText.text =
                context.resources.getString(R.string.growsnap_setting_edit_toolbar_comp)

            compText.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val text = findViewById<EllipsisEditTextView>(R.id.growsnapEditTitleEdit).text
                    // TextUtils.isEmpty is true only for null or zero length, so a title of just
                    // spaces passes.
                    if (TextUtils.isEmpty(text)) {
                        Toast.makeText(
                            context,
                            context.resources.getString(R.string.growsnap_detail_edit_title_error),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        onClickComplete()
                        callback?.invoke(growsnapModel)
                    }
                }
            })
        }
    }

    private fun setViewValue() {
        val title = growsnapModel.title
        // A null title leaves the field untouched, so a reused dialog keeps whatever text it last
        // held.
        if (title != null) {
            findViewById<EllipsisEditTextView>(R.id.growsnapEditTitleEdit).text = title
        }
    }

    private fun onClickComplete() {
        val text = findViewById<EllipsisEditTextView>(R.id.growsnapEditTitleEdit).text
        // Stores the field's contents as they are; any empty check happens in the click handlers
        // or through the disabled state.
        growsnapModel.title = text
    }

    /**
     * Runs on every text change: text "" disables the complete text and greys it with
     * colorLightGrey, while "a" enables it with colorMenu; a disabled view receives no clicks.
     */
    private fun setIsEnabledCreateButton() {
        val text = findViewById<EllipsisEditTextView>(R.id.growsnapEditTitleEdit).text
        val isEnable = !TextUtils.isEmpty(text)

        val toolbar: View = findViewById(R.id.growsnapEditTitleToolbar)
        val compText = toolbar.findViewById<TextView>(R.id.toolbarRightText)
        compText.isEnabled = isEnable
        if (isEnable) {
            findViewById<View>(R.id.growsnapEditTitleToolbar)
                .findViewById<TextView>(R.id.toolbarRightText)
                .setTextColor(ContextCompat.getColor(context!!, R.color.colorMenu))
        } else {
            findViewById<View>(R.id.growsnapEditTitleToolbar)
                .findViewById<TextView>(R.id.toolbarRightText)
                .setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.colorLightGrey
                    )
                )
        }
    }

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            setIsEnabledCreateButton()
        }

        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * Both branches run dismissCallback first; the edit branch goes through Dialog.onBackPressed,
     * which closes only when the dialog is cancelable, while the other branch dismisses
     * unconditionally.
     */
    override fun onBackPressed() {
        if (fromEdit) {
            dismissCallback?.invoke()
            super.onBackPressed()
        } else {
            dismissCallback?.invoke()
            dismiss()
        }
    }

    fun show(
        callback: ((GrowsnapModelPartial) -> Unit),
        dismissCallback: (() -> Unit)? = null
    ) {
        // Passing no dismissCallback clears any set earlier, since both fields are overwritten
        // before showing.
        this.callback = callback
        this.dismissCallback = dismissCallback
        super.show()
    }
}
