/*
 * Callback that takes a temporary share ID and its expiry date. It only schedules an
 * AccountShareChooserBlock, which reads activity back from this listener, and returns without
 * waiting for the chooser.
 */
package jp.co.welvelix.growsnap.mypage

import android.webkit.WebView
import android.widget.ProgressBar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class AccountShareListener (
        private val webView:WebView,
        val activity: MyPageV2Activity,
        private val progressBar: ProgressBar
        ): Function2<String?,String?,Unit> {
    override fun invoke(tempId: String?, expirationDate: String?) {
        // Runs the follow-up on the main thread so it can touch the WebView and ProgressBar;
        // either argument may be null.
        GlobalScope.launch(Dispatchers.Main, block = AccountShareChooserBlock(this,tempId,expirationDate))
    }

}
