/*
 * Callable action that shows the main-page coach layer and attaches an
 * InformationModalTouchListener built with this action.
 */
package jp.co.welvelix.growsnap

import android.view.View
import android.widget.FrameLayout

/***
 * メインページアイコンモーダル表示用Action
 */
class ShowInformationModalAction(val activity: MainActivity) : () -> Unit {

    /**
     * モーダル表示
     */
    private fun showModal() {
        // ModalDialogの多重表示制御解除
        activity.isShowDialog = false

        activity.findViewById<FrameLayout>(R.id.mainPageCoachLayer).visibility = View.VISIBLE
        // The listener holds this action so that it can reach the activity when the layer is
        // tapped.
        activity.findViewById<FrameLayout>(R.id.mainPageCoachLayer).setOnTouchListener(InformationModalTouchListener(this))
    }

    /**
     * Function0 (引数0つ)実装部
     */
    override operator fun invoke() {
        showModal()
    }
}
