/*
 * Connects an order WebView to native code: it serves the user's locally saved thumbnails in place
 * of network image requests, turns custom-scheme links into navigation and analytics callbacks,
 * and exposes a JavaScript bridge named GSApp. Page links pass through shouldOverrideUrlLoading
 * into requestUrlCustomScheme, which calls the listener properties the host screen sets. Image
 * requests pass through shouldInterceptRequest, which resolves files per user ID under two app
 * folders. The lateinit listeners and progress must be assigned before the page can trigger them,
 * or Kotlin throws on first access.
 */
package jp.co.welvelix.growsnap

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import java.io.File
import java.io.FileInputStream

import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.component.GlobalProgress

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

// 注文webviewの（リクエスト）イベントリスナー
class OrderWebViewClient(
        val context: Context,
        val webview: WebView
) : WebViewClient() {
    /**
     * JavaScript bridge methods run off the UI thread, so each one posts its WebView work to the
     * main-looper Handler; the image methods return null at once and deliver the URL later by
     * calling a page-side callback keyed by the id.
     */
    class GSApp (private val client: OrderWebViewClient, private val handle: Handler) {

        @JavascriptInterface
        fun getURLFromPhotoID(id: String, s3Url: String): String? {
            // JSONObject.quote turns id and s3Url into quoted JS string literals, so for id abc
            // the script becomes window.loadPhotoImageCallbacks["abc"]("…").
            handle.post {
                client.webview.evaluateJavascript(" " +
                        "window" +
                        ".loadPhotoImageCallbacks[${JSONObject.quote(id)}](${JSONObject.quote(s3Url)})",
                        {})
            }
            return null
        }

        @JavascriptInterface
        fun getURLFromGSID(id: String, s3Url: String): String? {
            // Same pattern as the photo lookup, but it calls window.loadGSImageCallbacks.
            handle.post {
                client.webview.evaluateJavascript(
                        " "
                                + "window.loadGSImageCallbacks[${JSONObject.quote(id)}](${JSONObject.quote(s3Url)})",
                        {})
            }
            return null
        }

        @JavascriptInterface
        fun clearHistory(): Unit {
            // Clearing history touches the WebView, so it must also run on the main thread.
            handle.post {
                client.webview.clearHistory()
            }
        }
    }

    init {
        // Registering in init makes window.GSApp available to pages loaded after construction,
        // with a Handler bound to the context's main looper.
        webview.addJavascriptInterface(GSApp(this, Handler(context.mainLooper)), "GSApp")
    }

    // 進捗バー
    lateinit var progress: ProgressBar
    // コールバック
    lateinit var callback: ((String) -> Unit)
    // 一覧へ
    lateinit var toHistoryListener: (() -> Unit)
    // 再注文へ
    lateinit var reorderListener: ((String) -> Unit)
    // ギャラリーへ
    lateinit var toGalleryListener: ((String, Int) -> Unit)
    // カレンダーへ
    lateinit var gstopListener: (() -> Unit)

    // 戻る
    private var backListener: (() -> Unit)? = null

    /**
     * Optional, unlike the lateinit listeners; error() does nothing while this is null.
     */
    private var errorListener: (() -> Unit)? = null

    /**
     * Both AppsFlyer hooks are optional, so their custom URLs are consumed silently when unset.
     */
    var appsFlyerEventListener: ((String) -> Unit)? = null
    var appsFlyerPurchaseEventListener: ((Map<String, Any>) -> Unit)? = null

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        if (request == null) return null

        val url = request.url
        // A non-null file means the request is answered from disk as JPEG; null lets the WebView
        // load the URL normally.
        val file = getFileFromUrl(url)
        return if (file != null) {
            WebResourceResponse("image/jpeg", null, FileInputStream(file))
        } else {
            null
        }
    }

    private fun getFileFromUrl(url: Uri): File? {
        // Only /api/getgsthumb requests with type photo or gs_thumb and a non-empty name are
        // served locally.
        if (url.path != "/api/getgsthumb") return null

        // タイプ
        val type = when (url.getQueryParameter("type")) {
            "photo" -> "photo"
            "gs_thumb" -> "gs_thumb"
            else -> return null
        }

        // ファイル名
        val fileName = url.getQueryParameter("name")
        if (fileName == null || fileName == "") {
            return null
        }

        // First choice: filesDir/standby/<userId>/<type>/<name>.
        run {
            val standby = File(context.filesDir, "standby")
            val user = File(standby, GrowsnapApplication.getInstance().user.userId)
            val typeFolder = File(user, type)
            val temp = File(typeFolder, fileName)

            // The containment check rejects names that resolve outside the type folder, such as
            // ../other/a.jpg.
            if (isInsideFolder(typeFolder, temp) && temp.exists() && temp.isFile && temp.canRead()) {
                return temp
            }
        }

        // Fallback when the standby copy is missing: cacheDir/persistence/<userId>/<type>/<name>.
        run {
            val cache = File(context.cacheDir, "persistence")
            val user = File(cache, GrowsnapApplication.getInstance().user.userId)
            val typeFolder = File(user, type)
            val temp = File(typeFolder, fileName)
            if (isInsideFolder(typeFolder, temp) && temp.exists() && temp.isFile && temp.canRead()) {
                return temp
            }
        }

        return null
    }

    private fun isInsideFolder(folder: File, file: File): Boolean {
        return try {
            // Comparing canonical paths resolves .. and symlinks; appending the separator stops a
            // sibling such as photo2 from matching the prefix photo. Failure to canonicalize
            // counts as outside.
            file.canonicalPath.startsWith(folder.canonicalPath + File.separator)
        } catch (e: java.io.IOException) {
            false
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Both page events hide the progress bar, so it is never shown by this client.
        progress.visibility = View.GONE
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        progress.visibility = View.GONE
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // Order completion is judged by the page currently shown, not by the link target: true
        // when its URL contains order/commit.
        val isOrderComplete = view?.url?.contains("order/commit") ?: false
        if (requestUrlCustomScheme(url!!, isOrderComplete)) return true
        return super.shouldOverrideUrlLoading(view, url)
    }

    /**
     * Newer WebView versions call this overload; it forwards the full URL string into the same
     * handler as the older one.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val isOrderComplete = view?.url?.contains("order/commit") ?: false
        val url = request!!.url
        // URL全体を渡す
        val editUrl = url.toString()
        if (requestUrlCustomScheme(editUrl, isOrderComplete)) return true
        return super.shouldOverrideUrlLoading(view, request)
    }

    fun getBackListener(): (() -> Unit)? {
        return backListener
    }

    fun setBackListener(listener: (() -> Unit)?) {
        backListener = listener
    }

    fun getErrorListener(): (() -> Unit)? {
        return errorListener
    }

    fun setErrorListener(listener: (() -> Unit)?) {
        errorListener = listener
    }

    private fun back() {
        backListener?.invoke()
    }

    private fun error() {
        errorListener?.invoke()
    }

    /**
     * Returns true when the URL was handled natively and the WebView must not load it; unknown
     * schemes, a missing host or an unknown host return false.
     */
    private fun requestUrlCustomScheme(url: String, isOrderComplete: Boolean): Boolean {
        val uri = Uri.parse(url)
        val scheme = uri.scheme
        when (scheme) {
            "market" -> {
                // market links go to the system through an ACTION_VIEW intent.
                val newIntent = Intent(Intent.ACTION_VIEW)
                newIntent.data = Uri.parse(url)
                context.startActivity(newIntent)
                return true
            }

            "growsnap", "growsnap-test" -> {
                val hostname = uri.host ?: return false

                when (hostname) {
                    "backphselect" -> {
                        back()
                        return true
                    }

                    "gstop" -> {
                        gstopListener()
                        return true
                    }

                    "photoprintselect" -> {
                        // Missing repage becomes an empty string and missing limit becomes 5.
                        val repage = uri.getQueryParameter("repage") ?: ""
                        val limit = uri.getQueryParameter("limit") ?: "5"

                        toGalleryListener(repage, limit.toInt())
                        return true
                    }

                    "backhome" -> {
                        // After a completed order, product calendar data is refreshed before
                        // leaving; otherwise navigation happens at once.
                        if (isOrderComplete) {
                            updateDataByOrder {
                                gstopListener()
                            }
                        } else {
                            gstopListener()
                        }
                        return true
                    }

                    "backcalendar" -> {
                        gstopListener()
                        return true
                    }

                    "gohistory" -> {
                        // Same refresh-then-navigate rule as backhome, but it opens the history
                        // list.
                        if (isOrderComplete) {
                            updateDataByOrder {
                                toHistoryListener()
                            }
                        } else {
                            toHistoryListener()
                        }
                        return true
                    }

                    "reorder" -> {
                        // The ID is read from the repage parameter, with an empty string when
                        // absent.
                        val gsImageId = uri.getQueryParameter("repage") ?: ""

                        reorderListener(gsImageId)
                        return true
                    }

                    "webview-error" -> {
                        error()
                        return true
                    }

                    "appsflyer-event" -> {
                        val eventName = uri.getQueryParameter("eventname")
                        // A link without eventname is still consumed but reports nothing.
                        if (eventName != null) {
                            appsFlyerEventListener?.invoke(eventName)
                        }
                        return true
                    }

                    "purchase" -> {
                        // Absent values default to order 0, type gs and amount 0; the amount stays
                        // a string and the currency is fixed to JPY.
                        val orderid = uri.getQueryParameter("orderid") ?: "0"
                        val type = uri.getQueryParameter("type") ?: "gs"
                        val amount = uri.getQueryParameter("amount") ?: "0"
                        val eventValues = mapOf<String, Any>(
                                "af_revenue" to amount,
                                "af_content_type" to type,
                                "af_content_id" to orderid,
                                "af_currency" to "JPY"
                        )
                        appsFlyerPurchaseEventListener?.invoke(eventValues)
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Shows a blocking progress indicator on the main thread and runs callback only when
     * setProductCalendar completes; if the service is null, neither the callback nor loader.hide()
     * runs.
     */
    private fun updateDataByOrder(callback: () -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            val loader = GlobalProgress(context)
            loader.show()
            GrowsnapApplication.getInstance().getGrowsnapService()
                    ?.setProductCalendar {
                        loader.hide()
                        callback()
                    }
        }
    }
}
