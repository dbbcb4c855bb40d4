/*
 * A full-window dialog lets the user edit the message held in a GrowsnapModelPartial. onCreate
 * sizes the window to the visible display frame minus the status bar, inflates the layout, asks
 * for the keyboard and wires the toolbar; onStart then loads the current message into the field on
 * every show. The complete text copies the field into growsnapModel.message and passes that same
 * model to callback without closing the dialog, and the back area or back key runs dismissCallback
 * before dismiss.
 */
package jp.co.welvelix.growsnap.component

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial

class GsOtherMemoryMessageDialog(
    context: Context,
    var growsnapModel: GrowsnapModelPartial
) : Dialog(context) {

    var callback: ((GrowsnapModelPartial) -> Unit)? = null
    var dismissCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before setContentView, since window features cannot be requested once content
        // is added.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        )
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))  // 背景透明のdrawableをwindowにセットする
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
        // Example: a visible frame 0 to 1080 across with bottom 2340 and an 84 px status bar
        // yields a 1080 by 2256 window.
        lp.height = dialogHeight

        window!!.attributes = lp

        // Windowのアニメーション設定
        val window = window
        val wlp = window?.attributes
        wlp?.windowAnimations = R.style.GsMemoryDialogTheme

        setContentView(R.layout.activity_growsnap_option_message)
        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard to show when the window gains focus, so
        // typing can start at once.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        initView()
    }

    private fun initView() {
        val toolbar = findViewById<LinearLayout>(R.id.growsnapOptionMessageToolbar)
        val title = toolbar.findViewById<TextView>(R.id.toolbarTitleText)
        val backText = toolbar.findViewById<TextView>(R.id.toolbarBackText)
        val backArea = toolbar.findViewById<LinearLayout>(R.id.toolbarBackArea)
        val compText = toolbar.findViewById<TextView>(R.id.toolbarRightText)

        title.text = context.resources.getString(R.string.growsnap_setting_edit_message_toolbar)
        backText.text = context.resources.getString(R.string.growsnap_setting_edit_toolbar_back)

        backArea.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismissCallback?.invoke()
                dismiss()
            }
        })

        compText.text = context.resources.getString(R.string.growsnap_setting_edit_toolbar_comp)

        compText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onClickComplete()
                // The model is written first so callback receives the edited message.
                callback?.invoke(growsnapModel)
            }
        })
    }

    override fun onBackPressed() {
        dismissCallback?.invoke()
        dismiss()
    }

    private fun setViewValue() {
        val message = growsnapModel.message

        if (message != null) {
            val edit = findViewById<EditText>(R.id.growsnapOptionMessageEdit)
            edit.setText(message)
            // Places the cursor after the last character, for example position 5 for "hello", so
            // typing appends.
            edit.setSelection(edit.text.toString().length)
        }
    }

    private fun onClickComplete() {
        val message = findViewById<EditText>(R.id.growsnapOptionMessageEdit).text.toString()
        // An empty field stores "" rather than null; this dialog has no empty check.
        growsnapModel.message = message
    }

    fun show(
        callback: ((GrowsnapModelPartial) -> Unit),
        dismissCallback: (() -> Unit)? = null
    ) {
        this.callback = callback
        this.dismissCallback = dismissCallback
        super.show()
    }

    override fun onStart() {
        super<Dialog>.onStart()

        // Running here instead of onCreate reloads the message on each show, discarding unsaved
        // edits; a null message leaves the field's text as it was.
        setViewValue()
    }
}
