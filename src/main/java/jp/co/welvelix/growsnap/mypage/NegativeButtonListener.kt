package jp.co.welvelix.growsnap.mypage

import android.content.DialogInterface

/**
 * A single shared dialog click listener whose handler does nothing when pressed.
 */
internal object NegativeButtonListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        return
    }
}
