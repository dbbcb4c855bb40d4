/*
 * Handles the order URL chosen on the web page. It clears the activity's history stack and then
 * forwards to MainActivity with parameters naming OrderFragment and the selected URL.
 */
package jp.co.welvelix.growsnap.mypage

import android.webkit.WebView
import android.widget.ProgressBar

import jp.co.welvelix.growsnap.MainActivity

internal class ReorderCallback(
    private val view: WebView,
    private val activity: MyPageV2Activity,
    private val progressBar: ProgressBar) : (String?) -> Unit {

    override fun invoke(input: String?) {

        // 注文画面にWeb画面側で選択した商品種のurlを使い遷移させる
        val selectedOrderUrl: String = input ?: ""
        // 戻りをゼロクリアして
        activity.clearHistoryStack()

        // A null input is passed on as an empty reorder_url.
        val param = hashMapOf(
            "mainPageKey" to "OrderFragment",
            "reorder_url" to selectedOrderUrl)

        activity.forwardActivity(
            MainActivity::class.java,
            false,
            param)
    }
}
