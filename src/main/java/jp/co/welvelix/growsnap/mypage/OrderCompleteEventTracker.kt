/*
 * Callback for the page's order-complete notice. It sends the fixed event name "order_complete" to
 * AppsFlyer with the value map it receives, using the WebView's context instead of the activity.
 */
package jp.co.welvelix.growsnap.mypage

import android.webkit.WebView
import android.widget.ProgressBar

import com.appsflyer.AppsFlyerLib

// 注文完了
internal class OrderCompleteEventTracker (
        private val webView:WebView,
        private val activity: MyPageV2Activity,
        private val progressBar: ProgressBar
): Function1<Map<String,Any?>?,Unit> {
    override fun invoke(values: Map<String,Any?>?) {
        // Values are passed on unchanged; a null map still sends the order event, just without
        // values.
        AppsFlyerLib.getInstance().trackEvent(webView.context, "order_complete", values)
    }
}
