/*
 * No-argument callback that holds no state of its own and hands the close request to
 * MyPageV2Activity.
 */
package jp.co.welvelix.growsnap.mypage

import android.webkit.WebView
import android.widget.ProgressBar

internal class CloseListener (
        private val webView:WebView,
        private val activity: MyPageV2Activity,
        private val progressBar: ProgressBar): Function0<Unit> {
    /**
     * Close request, handled entirely by the activity's closeMyPage.
     */
    override fun invoke() {
        activity.closeMyPage()
    }
}
