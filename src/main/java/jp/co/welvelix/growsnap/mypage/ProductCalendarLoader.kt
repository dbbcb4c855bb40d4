/*
 * Shows the activity's global progress indicator and asks the application's growsnapService to set
 * the product calendar. The indicator is hidden in that call's completion callback. The work runs
 * on the main dispatcher in GlobalScope, so it is not tied to the activity's lifecycle.
 */
package jp.co.welvelix.growsnap.mypage

import android.webkit.WebView
import android.widget.ProgressBar

import jp.co.welvelix.growsnap.common.GrowsnapApplication

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ProductCalendarLoader(val webView: WebView, val activity: MyPageV2Activity, val progressBar: ProgressBar) : () -> Unit {
    override fun invoke() {
        GlobalScope.launch(Dispatchers.Main) {
            activity.showGlobalProgress(true)
            GrowsnapApplication.getInstance().growsnapService?.setProductCalendar {
                activity.showGlobalProgress(false)
            }
        }
    }
}
