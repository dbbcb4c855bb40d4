/*
 * Shows a full-screen-sized dialog with a transparent background that introduces the service,
 * sized from the visible display frame minus the status bar. The caller passes both handlers to
 * show(), and onCreate builds the layout and wires the buttons. Close dismisses the dialog and
 * runs the skip handler. Create logs an AppsFlyer event, dismisses the dialog and runs the create
 * handler.
 */
package jp.co.welvelix.growsnap.component

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.appsflyer.AppsFlyerLib
import jp.co.welvelix.growsnap.R

class GrowsnapServiceInformationDialog(context: Context) : Dialog(context) {
    /**
     * 作成ボタン押下時のコールバック。
     */
    var callback: (() -> Unit)? = null

    /**
     * ダイアログスキップ時のコールバック。
     */
    var skipCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //タイトル非表示
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        //フルスクリーン
        window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        //背景を透明に
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT));

        //ダイアログサイズ取得
        val params: WindowManager.LayoutParams = window!!.attributes

        //ステータスバーサイズの取得
        val rect = Rect()
        // Fills rect with the window's visible display frame, and the width comes from its edges:
        // for example, left 0 and right 1080 give 1080.
        window?.decorView?.getWindowVisibleDisplayFrame(rect)
        val resources = context.resources
        // Looks up the platform status bar height by name; if no such dimen exists, the id is 0
        // and getDimensionPixelSize throws.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = resources.getDimensionPixelSize(resourceId)

        //レイアウトの幅と高さを設定
        params.width = rect.right - rect.left
        // For example, a frame bottom of 1920 minus a status bar of 63 gives a height of 1857.
        params.height = rect.bottom - statusBarHeight
        window!!.attributes = params

        //アニメーションスタイルの指定
        window?.attributes?.windowAnimations = R.style.GsMemoryDialogTheme

        setContentView(R.layout.dialog_growsnap_service_information)

        //閉じるボタン
        findViewById<ConstraintLayout>(R.id.growsnapServiceInformationClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@GrowsnapServiceInformationDialog.dismiss()
                this@GrowsnapServiceInformationDialog.skipCallback?.invoke()
            }
        })

        //作成ボタン
        findViewById<Button>(R.id.growsnapServiceInformationButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                //AppsFlyerにイベントを送信
                AppsFlyerLib.getInstance().trackEvent(context, "tap_tutorial_gs_create", null)

                this@GrowsnapServiceInformationDialog.dismiss()
                this@GrowsnapServiceInformationDialog.callback?.invoke()
            }
        })
    }

    /**
     * ダイアログの表示。
     * @param callback 作成ボタン押下時のコールバック。
     * @param skipCallback ダイアログスキップ時のコールバック。
     */
    fun show(callback: () -> Unit, skipCallback: () -> Unit) {
        this.callback = callback
        this.skipCallback = skipCallback
        // Handlers are stored before super.show(), so they are set before onCreate runs and before
        // any tap can read them; calling show again replaces them.
        super.show()
    }
}
