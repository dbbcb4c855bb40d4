/*
 * Hides the detail screen's input-blocking layer when run, then tells the fragment listener that
 * the first detail has been shown.
 */
package jp.co.welvelix.growsnap

import android.view.View
import android.widget.FrameLayout
import jp.co.welvelix.growsnap.utils.launchUI

class HomeCoachRunnable(private val fragment: GrowsnapDetailFragment) : Runnable {
    override fun run() {
        // フラグメントが破棄された後かどうかのチェック
        if (fragment.activity == null || (fragment.activity != null && fragment.activity?.isDestroyed ?: true)) return
        // ユーザーインタラクションの阻止を解除
        fragment.launchUI {
            fragment.requireView().findViewById<FrameLayout>(R.id.growsnapDetailDisableLayer).visibility = View.GONE
            // fragmentリスナがあればコールバック実行
            fragment.growsnapFragmentListener?.onShowFirstGrowsnapDetail {}
        }
    }
}
