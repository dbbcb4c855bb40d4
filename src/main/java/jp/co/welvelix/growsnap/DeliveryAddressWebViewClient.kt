/*
 * Turns page navigations to the growsnap or growsnap-test schemes into app callbacks, so the page
 * can ask the app to go back or report an error; other URLs load normally. Both
 * shouldOverrideUrlLoading overloads pass the URL to requestUrlCustomScheme. errorListener and
 * progress are lateinit, so they must be assigned before loading starts, or the first callback
 * throws.
 */
package jp.co.welvelix.growsnap

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

class DeliveryAddressWebViewClient : WebViewClient() {
    /**
     * This listener is nullable, so back() does nothing when it is unset.
     */
    var backListener: (() -> Unit)? = null
    lateinit var errorListener: () -> Unit
    lateinit var progress: ProgressBar


    // WebView ページ読み込み開始
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Both page callbacks set the bar to GONE, so this client never makes it visible.
        progress.visibility = View.GONE
    }

    // WebView ページ読み込み終了
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        progress.visibility = View.GONE
    }

    // WebViewURLの読み込みを上書きする
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if(url != null && requestUrlCustomScheme(url)) {
            return true
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    //WebViewURLの読み込みを上書きする
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        if(request != null && requestUrlCustomScheme(request.url.toString())){
            return true
        }
        return super.shouldOverrideUrlLoading(view, request)
    }

    private fun back(){
        backListener?.invoke()
    }

    private fun requestUrlCustomScheme(url:String): Boolean {
        val uri = Uri.parse(url)
        when(uri.scheme){
            "growsnap-test", "growsnap" -> {
                when(uri.host){
                    "backmypage" -> {
                        back()
                        return true
                    }
                    "webview-error" -> {
                        errorListener()
                        return true
                    }
                }
            }
        }
        return false
    }

}
