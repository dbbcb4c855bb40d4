/*
 * Shows a full-screen-sized dialog with a transparent background after a ticket is used, sized
 * from the visible frame minus the status bar. The single handler stored by show() runs on each
 * exit path: the close image, the my-page button and the back key. On every path it runs before
 * the dialog is dismissed.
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
import android.widget.Button
import android.widget.ImageView
import jp.co.welvelix.growsnap.R

class GrowsnapUsedTicketDialog(context: Context) : Dialog(context) {
    /**
     * ダイアログ閉じた時のコールバック。
     */
    var callback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //タイトル非表示
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        //フルスクリーン
        window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        //背景を透明に
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        //ダイアログサイズ取得
        val params = window!!.attributes

        //ステータスバーサイズの取得
        val rect = Rect()
        window?.decorView?.getWindowVisibleDisplayFrame(rect)
        val resources = context.resources
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = resources.getDimensionPixelSize(resourceId)

        //レイアウトの幅と高さを設定
        params.width = rect.right - rect.left
        // Height is the frame bottom minus the status bar, for example 1920 - 63 = 1857, and width
        // is the full frame width.
        params.height = rect.bottom - statusBarHeight
        window!!.attributes = params

        //アニメーションスタイルの指定
        window?.attributes?.windowAnimations = R.style.ActivateDialogTransition

        // The content is set after requestFeature, because window features must be requested
        // before any content is added.
        setContentView(R.layout.dialog_growsnap_used_ticket)

        findViewById<ImageView>(R.id.growsnapUsedTicketClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@GrowsnapUsedTicketDialog.callback?.invoke()
                this@GrowsnapUsedTicketDialog.dismiss()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // This button is wired in onStart, which runs after onCreate has set the content, and the
        // listener is set again on each start.
        findViewById<Button>(R.id.growsnapMypageButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@GrowsnapUsedTicketDialog.callback?.invoke()
                this@GrowsnapUsedTicketDialog.dismiss()
            }
        })
    }

    /**
     * ダイアログの表示。
     * @param callback ダイアログ閉じた時のコールバック。
     */
    fun show(callback: () -> Unit) {
        this.callback = callback
        super.show()
    }

    override fun onBackPressed() {
        this.callback?.invoke()
        // The handler runs first, and then super handles the back key, which cancels the dialog if
        // it is cancelable.
        super.onBackPressed()
    }
}
