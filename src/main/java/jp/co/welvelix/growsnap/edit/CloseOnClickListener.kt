/*
 * Dialog button listener that calls the supplied close function on each click, ignoring the dialog
 * and button arguments.
 */
package jp.co.welvelix.growsnap.edit

import android.content.DialogInterface

internal class CloseOnClickListener(private val closeInternal: () -> Unit) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        closeInternal()
    }
}
