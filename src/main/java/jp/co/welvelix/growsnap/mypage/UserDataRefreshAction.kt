/*
 * No-argument callback that asks the data service, when there is one, to reload the user's details
 * from the server into the local database. Its lambda gets true on success.
 */
package jp.co.welvelix.growsnap.mypage

import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.GrowsnapApplication

internal class UserDataRefreshAction (
        private val webView:WebView,
        private val activity: MyPageV2Activity,
        private val progressBar: ProgressBar): Function0<Unit> {
    override fun invoke() {
        // 更新データ(UserData)を取得する
        GrowsnapApplication.instance.growsnapService?.setUserData{
            // Only a failed refresh gives feedback. If the service is null nothing runs and no
            // message is shown.
            if (!it) Toast.makeText(activity, R.string.mypage_update_data_ng_msg, Toast.LENGTH_SHORT).show()
        }

    }
}
