/*
 * Callback for a tag deletion on the page. It removes the tag locally, then chains three
 * asynchronous steps: refreshing the Growsnap list, then the calendar list, then reloading the
 * WebView. webView is public because the last callback in the chain reaches it through parent
 * links.
 */
package jp.co.welvelix.growsnap.mypage

import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.utils.appComponent

internal class TagDeleteReloadListener (
        val webView:WebView,
        private val activity: MyPageV2Activity,
        private val progressBar: ProgressBar): Function1<String?,Unit> {
    override fun invoke(tagId: String?) {
        // A null tagId only shows the delete-failure message; nothing is removed or reloaded.
        if (tagId == null) {
            Toast.makeText(activity, R.string.mypage_delete_data_ng_msg, Toast.LENGTH_SHORT).show()
        } else {
            // tagId must be numeric, as toInt() throws otherwise. The local row goes first, then
            // the lists refresh and the page reloads.
            activity.appComponent().tagDao().delete(tagId.toInt())
            // タグ削除した場合、Growsnapデータを更新
            GrowsnapApplication.instance.growsnapService?.setGrowsnapList(TagDeleteGrowsnapRefreshCallback(this))
        }
    }
}
