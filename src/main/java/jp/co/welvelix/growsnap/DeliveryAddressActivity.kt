/*
 * Shows the delivery-address web page in a WebView, but only when the current user has a positive
 * accountListId; otherwise it shows an error dialog and goes back. onShow sets up the WebView each
 * time it runs and installs a DeliveryAddressWebViewClient. That client's callbacks come back
 * here: a back request leaves through the default back handling, and an error shows a dialog and
 * then navigates back. The back key steps back through the web history unless the view is on the
 * start page or has no history.
 */
package jp.co.welvelix.growsnap

import android.content.DialogInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.WebSettings
import jp.co.welvelix.growsnap.common.DefaultWebChromeClient
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.WebViewRequest
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.common.showDialog
import kotlinx.android.synthetic.main.activity_delivery_address.*

class DeliveryAddressActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_address)
    }

    override fun onShow() {
        super.onShow()
        // A zero or negative accountListId is treated as having no account list, so nothing is
        // loaded and the return skips the WebView setup.
        if(GrowsnapApplication.instance.user.accountListId <= 0) {
            showErrorDialog{
                backActivity()
            }
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This setting exists only from API 21, hence the version check; compatibility mode
            // lets the page load some insecure subresources.
            deliveryWAddressWebView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        deliveryWAddressWebView.webViewClient = DeliveryAddressWebViewClient().apply {
            // This calls the superclass handler directly, so a page-requested back leaves the
            // activity instead of going through this class's web-history check.
            backListener = {
                super.onBackPressed()
            }

            errorListener = {
                showErrorDialog{
                    // Removes the top entry of the application's activity back stack before
                    // backActivity, but never removes the last remaining entry.
                    if(GrowsnapApplication.instance.activityBackStack.size > 1){
                        GrowsnapApplication.instance.activityBackStack.pop()
                    }
                    backActivity()
                }
            }
            // progress is lateinit in the client, so it must be assigned here before loadUrl
            // triggers the first page callback.
            progress = deliveryWebViewProgress
        }

        deliveryWAddressWebView.webChromeClient = DefaultWebChromeClient(deliveryWAddressWebView.context)
        deliveryWAddressWebView.settings.setAppCacheEnabled(true)
        deliveryWAddressWebView.settings.javaScriptEnabled = true
        // The client is installed before loading, so custom-scheme links are intercepted from the
        // first page onward.
        deliveryWAddressWebView.loadUrl(WebViewRequest(this).getDeliveryAddressURL())
    }

    override fun onBackPressed() {

        val url = Uri.parse(deliveryWAddressWebView.url)
        val webViewUrl = Uri.parse(WebViewRequest(this).getDeliveryAddressURL())
        // Only the host and path are compared; the query is ignored. So on the start page the
        // activity is left even if history exists, while on any other page with history the view
        // goes back one entry.
        if( (url.host == webViewUrl.host && url.path == webViewUrl.path) || !deliveryWAddressWebView.canGoBack()) {
            super.onBackPressed()
        } else {
            deliveryWAddressWebView.goBack()
        }

    }

    /**
     * WebViewエラーダイアログ
     * @param dialogCloseListener ダイアログを閉じた時の処理
     */
    fun showErrorDialog(dialogCloseListener: () -> Unit) {
        launchUI {
            // Keeps dialogCloseListener to a single run. Pressing the button runs it and sets the
            // flag, so the dismiss that follows skips it; a dismissal any other way runs it.
            var isClose = false
            showDialog(
                    this@DeliveryAddressActivity,
                    null,
                    getStringFromResource(R.string.web_view_error_dialog_message),
                    getStringFromResource(R.string.web_view_error_dialog_close),
                    DialogInterface.OnClickListener { dialog, which ->
                        dialogCloseListener()
                        isClose = true
                    },
                    null,
                    null,
                    DialogInterface.OnDismissListener {
                        if(!isClose)
                            dialogCloseListener()
                    })
        }
    }

}
