/*
 * A title-less, non-cancelable dialog with a transparent background around the global_progress
 * layout, whose showProgress flag follows show and dismiss.
 */
package jp.co.welvelix.growsnap.component

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window

import jp.co.welvelix.growsnap.R

class GlobalProgress(context: Context): Dialog(context) {

    var showProgress:Boolean = false

    init{
        // The feature is requested in init, before setContentView, which the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.global_progress)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // クリアにする
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
    }

    override fun show() {
        super.show()
        showProgress = true
    }

    override fun dismiss() {
        // A dismiss call while the dialog is hidden only clears the flag, so repeated calls are
        // harmless.
        if(isShowing){
            super.dismiss()
        }
        showProgress = false
    }
}
