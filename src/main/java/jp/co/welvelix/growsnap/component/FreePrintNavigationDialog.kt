/*
 * Shows a dialog with a transparent background over dialog_free_print_navigation, with a close
 * area and a print button. The caller opens it with show(callback); the print button runs that
 * callback and then dismisses, while the close area only dismisses.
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
import android.widget.LinearLayout
import jp.co.welvelix.growsnap.R

class FreePrintNavigationDialog(context: Context): Dialog(context) {
    private var showOrderFragment: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView below, or the platform throws.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        )
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val lp = window!!.attributes
        val rect = Rect()
        window?.decorView?.getWindowVisibleDisplayFrame(rect)
        // If the platform lacked this dimension the id would be 0 and the next lookup would throw.
        val statusbarHeightId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusbarHeight = context.resources.getDimensionPixelSize(statusbarHeightId)
        val localDisplayWidth = rect.right - rect.left
        // Height counts from the frame's bottom, not its top: bottom 2340 with a 63 px status bar
        // gives 2277.
        val localDisplayHeight = rect.bottom - statusbarHeight
        lp.width = localDisplayWidth
        lp.height = localDisplayHeight
        window!!.attributes = lp

        window?.attributes?.windowAnimations = R.style.GsMemoryDialogTheme

        setContentView(R.layout.dialog_free_print_navigation)
        setListeners()
    }

    private fun setListeners() {
        findViewById<LinearLayout>(R.id.freePrintNavigationCloseArea).setOnClickListener {
            dismiss()
        }

        findViewById<Button>(R.id.freePrintNavigationPrintButton).setOnClickListener {
            this.showOrderFragment?.invoke()
            dismiss()
        }
    }

    /**
     * The callback is stored after super.show(), but the print listener reads it only when
     * clicked.
     */
    fun show(showOrderFragment: () -> Unit) {
        super.show()
        this.showOrderFragment = showOrderFragment
    }
}
