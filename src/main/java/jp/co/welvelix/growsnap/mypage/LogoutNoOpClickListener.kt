/*
 * A dialog click listener whose onClick ignores its arguments and does nothing.
 */
package jp.co.welvelix.growsnap.mypage

import android.content.DialogInterface

internal object LogoutNoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {}
}
