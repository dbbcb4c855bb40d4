/*
 * A single shared button listener that ignores every click, for dialog buttons that need no
 * action.
 */
package jp.co.welvelix.growsnap

import android.content.DialogInterface

/**
 * Dialogボタン何もしないリスナ
 */
object NoOpDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) = Unit
}
