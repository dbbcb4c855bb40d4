package jp.co.welvelix.growsnap

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

class ThemeWebViewClient : WebViewClient() {

    /**
     * Gets the six query values of a gsedit URL; a missing parameter arrives as an empty string,
     * except type, which arrives as "1".
     */
    lateinit var callback: ((theme_list_id: String, path: String, theme_name: String, person_lang: String, target_date: String, type: String) -> Unit) //type未指定の場合は1
    var errorListener: (() -> Unit)? = null
    var backListener: (() -> Unit)? = null
    /**
     * Invoked for the backhome host; if it is unassigned, the resulting exception is not caught
     * here.
     */
    lateinit var gstopListener: (() -> Unit)
    var appsFlyerEventListener: ((eventName: String) -> Unit)? = null

    /**
     * Read on every page start and finish, so it must be assigned before the first load.
     */
    lateinit var progress: ProgressBar

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        progress.visibility = View.GONE
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        progress.visibility = View.GONE
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // A null url throws here instead of falling through to the default handling.
        if (requestUrlCustomScheme(url ?:throw NullPointerException())) {
            return true
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request throws at the !! before any scheme check.
        if (requestUrlCustomScheme(request!!.url.toString())) {
            return true
        }
        return super.shouldOverrideUrlLoading(view, request)
    }

    /**
     * カスタムプロトコルのリクエストを解析して処理する
     *
     * @param url カスタムプロトコルのURL。prefix growsnap:// または growsnap-test://
     * @return 処理した場合はtrue。growsnap://が先頭に付与されていない場合はfalse
     */
    private fun requestUrlCustomScheme(url: String): Boolean {
        val customUri: Uri = Uri.parse(url)

        //growsnap://がない場合は何もしない
        if (customUri.scheme != "growsnap-test" && customUri.scheme != "growsnap") {
            // Any other scheme, such as http or https, returns false so the WebView loads it
            // itself.
            return false
        }

        //hostでアクションを分岐
        when(customUri.host) {
            "gsedit" -> { //編集画面起動
                try {
                    val themeListId = customUri.getQueryParameter("theme_list_id")?: ""
                    val path = customUri.getQueryParameter("path")?: ""
                    val themeName = customUri.getQueryParameter("theme_name")?: ""
                    val personLang = customUri.getQueryParameter("person_lang")?: ""
                    val targetDate = customUri.getQueryParameter("target_date")?: ""
                    val typeStr = customUri.getQueryParameter("type")?: 1.toString()
                    callback.invoke(themeListId, path, themeName, personLang, targetDate, typeStr)
                    return true
                }catch(e: Exception) {
                    return false
                }
            }
            "backphselect" -> { //戻る
                // Three different hosts all map to the same back action.
                back()
                return true
            }
            "backphotoselect" -> { //戻る
                back()
                return true
            }
            "designbacktoapp" -> { //戻る
                back()
                return true
            }
            "backhome" -> { //ホームへ
                gstopListener.invoke()
                return true
            }
            "webview-error" -> { //エラー
                error()
                return true
            }
            "appsflyer-event" -> { //AppsFlyerイベント送信
                // A missing eventname still consumes the URL, and nothing is sent.
                val eventName = customUri.getQueryParameter("eventname")
                if(eventName != null) appsFlyerEventListener?.invoke(eventName)
                return true
            }
            else -> {
                // Unknown hosts under the custom scheme are handed back to the default handler.
                return false
            }
        }
    }

    private fun back() {
        backListener?.invoke()
    }

    private fun error() {
        errorListener?.invoke()
    }

}
