/*
 * No-argument callback that opens NotificationSettingActivity from the my-page activity with an
 * explicit intent that carries no extras.
 */
package jp.co.welvelix.growsnap.mypage

import android.content.Intent
import android.webkit.WebView
import android.widget.ProgressBar

import jp.co.welvelix.growsnap.NotificationSettingActivity

internal class NotificationSettingLauncher (
        private val webView:WebView,
        private val activity: MyPageV2Activity,
        private val progressBar: ProgressBar): Function0<Unit> {
    override fun invoke() {
        val intent = Intent(activity, NotificationSettingActivity::class.java)
        // The result comes back to the activity's onActivityResult under REQUEST_NOTIFICATION_SETTING.
        activity.startActivityForResult(intent, MyPageV2Activity.REQUEST_NOTIFICATION_SETTING)
    }
}
