/*
 * Intercepts navigation in the static WebView and turns growsnap or growsnap-test scheme links
 * into callbacks to the owning screen. The link's host picks the action: "reorder" passes its
 * order_id query value to onTransOrder, and "webview-error" calls onError. Any other URL or host
 * is left to WebView to load. Both shouldOverrideUrlLoading overloads share one check, and the
 * owner must set all three lateinit properties first.
 */
package jp.co.welvelix.growsnap

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

class StaticWebViewClient : WebViewClient() {
    lateinit var progress: ProgressBar
    lateinit var onError: () -> Unit
    lateinit var onTransOrder: (String) -> Unit

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        progress.visibility = View.GONE
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        progress.visibility = View.GONE
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (this.requestUrlCustomScheme(view!!, url!!)) {
            return true
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // The whole URL is needed: the scheme and host are not part of the path
        if (this.requestUrlCustomScheme(view!!, request!!.url?.toString() ?: "")) {
            return true
        }
        return super.shouldOverrideUrlLoading(view, request)
    }

    private fun requestUrlCustomScheme(view: WebView, url: String): Boolean {
        val uri = Uri.parse(url)
        if (uri.scheme == "growsnap" || uri.scheme == "growsnap-test") {
            when(uri.host) {
                "reorder" -> {
                    val orderId = uri.getQueryParameter("order_id")
                    if (orderId != null) {
                        this.onTransOrder(orderId)
                        return true
                    }
                    return false
                }
                "webview-error" -> {
                    this.onError()
                    return true
                }
                else -> {
                    return false
                }
            }

        }
        return false
    }
}
