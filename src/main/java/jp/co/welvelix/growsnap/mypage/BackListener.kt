/*
 * Callback built with the page's WebView, activity and progress bar; calling it hands the back
 * request to the activity's onBackPressed.
 */
package jp.co.welvelix.growsnap.mypage

import android.webkit.WebView
import android.widget.ProgressBar

internal class BackListener (
        private val webView:WebView,
        private val activity: MyPageV2Activity,
        private val progressBar: ProgressBar
        ): Function0<Unit> {
    /**
     * Leaves the page the same way the system back button does.
     */
    override fun invoke() {
        activity.onBackPressed()
    }
}
