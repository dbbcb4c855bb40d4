/*
 * No-argument callback that holds no state and leaves all recovery from a page error to
 * MyPageV2Activity.
 */
package jp.co.welvelix.growsnap.mypage

import android.webkit.WebView
import android.widget.ProgressBar

internal class WebViewErrorListener (
        private val webView:WebView,
        private val activity: MyPageV2Activity,
        private val progressBar: ProgressBar
 ):Function0<Unit> {
    /**
     * Page load failures are all routed to onWebViewError.
     */
    override fun invoke()  {
        activity.onWebViewError()
    }
}
