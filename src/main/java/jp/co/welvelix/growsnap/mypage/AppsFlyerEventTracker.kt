/*
 * Callback that reports a named event through the AppsFlyer SDK's shared instance, with the
 * my-page activity as the context.
 */
package jp.co.welvelix.growsnap.mypage

import android.webkit.WebView
import android.widget.ProgressBar

import com.appsflyer.AppsFlyerLib

internal class AppsFlyerEventTracker (
        private val webView:WebView,
        private val activity: MyPageV2Activity,
        private val progressBar: ProgressBar
        ): Function1<String,Unit> {
    override fun invoke(eventName: String) {
        // Sends the event name as given, with a null map, so no event values are attached.
        AppsFlyerLib.getInstance().trackEvent(activity, eventName, null)
    }
}
