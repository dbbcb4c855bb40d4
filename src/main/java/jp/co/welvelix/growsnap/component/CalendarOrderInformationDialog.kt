/*
 * Shows a calendar order notice as a transparent, full-width dialog sized to the visible display
 * area minus the status bar. show stores the two callbacks and then opens the dialog. onCreate
 * runs on first show and wires the close area to dismiss and run skipCallback, and the button to
 * log an AppsFlyer event, dismiss and run callback.
 */
package jp.co.welvelix.growsnap.component

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Button

import androidx.constraintlayout.widget.ConstraintLayout

import com.appsflyer.AppsFlyerLib

import jp.co.welvelix.growsnap.R

class CalendarOrderInformationDialog(context: Context) : Dialog(context) {
    var callback: (() -> Unit)? = null
    var skipCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window?.apply {
            // requestFeature has to run before setContentView below, or the platform throws.
            requestFeature(Window.FEATURE_NO_TITLE)
            setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            )
        }

        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val params: WindowManager.LayoutParams = window!!.attributes
        val rect = Rect()
        window?.decorView?.getWindowVisibleDisplayFrame(rect)
        val statusBarHeightId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = context.resources.getDimensionPixelSize(statusBarHeightId)
        params.width = rect.right - rect.left // 画面いっぱい
        // Height is the visible frame's bottom minus the platform status_bar_height dimen; for
        // example, bottom 1920 with a 63px status bar gives 1857.
        params.height = rect.bottom - statusBarHeight - 0
        window!!.attributes = params

        window?.attributes?.windowAnimations = R.style.GsMemoryDialogTheme
        setContentView(R.layout.dialog_calendar_order_information)

        // The listeners read the callback properties at click time, so the assignments in show
        // reach them; dismiss runs before each callback.
        findViewById<ConstraintLayout>(R.id.calendarOrderInformationClose).setOnClickListener {
            dismiss()
            skipCallback?.invoke()
        }
        findViewById<Button>(R.id.calendarOrderInformationButton).setOnClickListener {
            AppsFlyerLib.getInstance().trackEvent(context, "tap_tutorial_order_calender", null)
            dismiss()
            callback?.invoke()
        }
    }

    fun show(callback: () -> Unit, skipCallback: () -> Unit) {
        this.callback = callback
        this.skipCallback = skipCallback
        super.show()
    }
}
