/*
 * No-argument callback for the page's unregister request; MyPageV2Activity does both the tracking
 * and the screen change.
 */
package jp.co.welvelix.growsnap.mypage

import android.webkit.WebView
import android.widget.ProgressBar

import jp.co.welvelix.growsnap.UnregisterActivity

internal class UnregisterListener (
        private val webView:WebView,
        private val activity: MyPageV2Activity,
        private val progressBar: ProgressBar): Function0<Unit> {
    override fun invoke() {
        // Tracks the event first, then opens UnregisterActivity, passing true through to
        // forwardActivity.
        activity.track("unsubscribe")
        activity.forwardActivity(UnregisterActivity::class.java, true)
    }
}
