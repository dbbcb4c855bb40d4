/*
 * No-argument logout callback. When a user is active, it records a "logout" tracking event before
 * onClickLogout runs, so the event always comes first.
 */
package jp.co.welvelix.growsnap.mypage

import android.webkit.WebView
import android.widget.ProgressBar

internal class LogoutListener (
        private val webView:WebView,
        private val activity: MyPageV2Activity,
        private val progressBar: ProgressBar): Function0<Unit> {
    override fun invoke() {
        // Does nothing when activeUserData is null: no tracking event and no logout.
        if (activity.activeUserData != null) {
            activity.track("logout")
            activity.onClickLogout()
        }
    }
}
