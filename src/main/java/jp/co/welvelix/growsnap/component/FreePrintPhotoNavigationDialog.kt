/*
 * Shows a transparent-backed dialog over dialog_free_print_photo_navigation, sized from the
 * visible display frame minus the status bar height. show(callback) opens it; the print button
 * invokes the callback and dismisses, the close area just dismisses.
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

class FreePrintPhotoNavigationDialog(context: Context): Dialog(context) {
    private var showOrderFragment: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Has to precede setContentView, otherwise requesting a window feature throws.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        )
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val lp = window!!.attributes
        val rect = Rect()
        window?.decorView?.getWindowVisibleDisplayFrame(rect)
        // A missing platform dimension would yield id 0, making getDimensionPixelSize throw.
        val statusbarHeightId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusbarHeight = context.resources.getDimensionPixelSize(statusbarHeightId)
        // Width uses the frame's span, e.g. left 0 and right 1080 give 1080; height is rect.bottom
        // minus the status bar.
        val localDisplayWidth = rect.right - rect.left
        val localDisplayHeight = rect.bottom - statusbarHeight
        lp.width = localDisplayWidth
        lp.height = localDisplayHeight
        window!!.attributes = lp

        window?.attributes?.windowAnimations = R.style.GsMemoryDialogTheme

        setContentView(R.layout.dialog_free_print_photo_navigation)
        setListeners()
    }

    private fun setListeners() {
        findViewById<LinearLayout>(R.id.freePrintPhotoNavigationCloseArea).setOnClickListener {
            dismiss()
        }

        findViewById<Button>(R.id.freePrintPhotoNavigationPrintButton).setOnClickListener {
            this.showOrderFragment?.invoke()
            dismiss()
        }
    }

    /**
     * Setting the field after super.show() still works because the button listener looks it up at
     * click time.
     */
    fun show(showOrderFragment: () -> Unit) {
        super.show()
        this.showOrderFragment = showOrderFragment
    }
}
