/*
 * Callable action that shows the print-order coach layer and attaches an
 * OrderInformationModalTouchListener. The listener reads accountListId from this action to record
 * the coach as finished for that account.
 */
package jp.co.welvelix.growsnap

import android.view.View
import android.widget.FrameLayout

/***
 * プリント注文方法モーダル表示用Action
 */
class ShowOrderInformationModalAction(val activity: MainActivity, val accountListId: Int) : () -> Unit {

    /**
     * モーダル表示
     */
    private fun showModal() {
        // ModalDialogの多重表示制御解除
        activity.isShowDialog = false

        activity.findViewById<FrameLayout>(R.id.calendarOrderCoachLayer).visibility = View.VISIBLE
        // Each invoke replaces the listener, so it refers to the most recent action's account.
        activity.findViewById<FrameLayout>(R.id.calendarOrderCoachLayer).setOnTouchListener(
            OrderInformationModalTouchListener(this)
        )
    }

    /**
     * Function0 (引数0つ)実装部
     */
    override operator fun invoke() {
        showModal()
    }
}
