/*
 * Offers two share choices, saving the image or sending it to a social service, and reports the
 * pick as TYPE_SAVE or TYPE_SNS through the callback registered with setCallback.
 */
package jp.co.welvelix.growsnap.component

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView

import jp.co.welvelix.growsnap.R

class ShareSelectorDialog(context: Context): AlertDialog(context) {

    companion object {
        const val TYPE_SAVE = 0
        const val TYPE_SNS = 1
    }

    private var callbackHandler: ((Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.share_selector_dialog)

    }

    /**
     * Listeners are bound here, after onCreate has set the layout. Each tap passes its type to the
     * callback, if one is set, and then closes the dialog.
     */
    override fun onStart() {
        super.onStart()

        findViewById<TextView>(R.id.shareSelectorDialogLineText).setOnClickListener {
            callbackHandler?.invoke(TYPE_SNS)
            dismiss()
        }
        findViewById<TextView>(R.id.shareSelectorDialogSaveImageText).setOnClickListener {
            callbackHandler?.invoke(TYPE_SAVE)
            dismiss()
        }
    }

    fun setCallback(callback: (Int) -> Unit) {
        this.callbackHandler = callback
    }
}
