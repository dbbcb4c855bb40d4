/*
 * Shows one of several fixed web pages in a WebView, chosen by the "page" intent extra each time
 * onShow runs. onCreate wires a StaticWebViewClient whose callbacks either show an error dialog
 * and step back through the app's shared activity back stack, or clear history and open
 * MainActivity on its order page. The toolbar back label depends on the previous activity, and
 * tapping it returns to the activity recorded at the top of the shared back stack.
 */
package jp.co.welvelix.growsnap

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.content.DialogInterface
import jp.co.welvelix.growsnap.common.DefaultWebChromeClient
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.WebViewRequest
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.data.ActivityStackData

class StaticActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Init Layout
        setContentView(
                R.layout.activity_static
        )
        val webView = findViewById<WebView>(R.id.staticWebView)
        // The client's lateinit progress bar and callbacks are all assigned here, before any page
        // loads; reading one unset would throw.
        webView.webViewClient = StaticWebViewClient()
                .apply {
                    this.progress = findViewById<ProgressBar>(R.id.webViewProgress)
                    this.onError = {
                        showErrorDialog {
                            // Pops this screen's entry only when another entry remains below it,
                            // so at least one entry stays on the shared stack.
                            if (GrowsnapApplication.instance.activityBackStack.size > 1) {
                                GrowsnapApplication.instance.activityBackStack.pop()
                            }

                            backActivity()
                        }
                    }
                    // Receives the order_id value from a "reorder" link; history is cleared before
                    // forwarding to MainActivity with OrderFragment as the page key.
                    this.onTransOrder = {
                        clearHistoryStack()

                        forwardActivity(MainActivity::class.java, false, hashMapOf(
                                "mainPageKey" to "OrderFragment",
                                "order_id" to it
                        ))
                    }
                }
        webView.webChromeClient = DefaultWebChromeClient(webView.context)
        webView.settings.setAppCacheEnabled(true)
        webView.settings.javaScriptEnabled = true

        findViewById<View>(R.id.staticToolBar).apply {
            this.findViewById<TextView>(R.id.toolbarBackText)
                    .text = this.resources.getString(if(beforeActivityName == MyPageActivity::class.java.name){
                        R.string.static_back_mypage
                    }else{
                        R.string.static_back
                    })

        }.findViewById<LinearLayout>(R.id.toolbarBackArea).apply {
            this.setOnClickListener {
                // Clears history down to the class on top of the shared back stack, then forwards
                // to that class.
                val data = GrowsnapApplication.instance.activityBackStack.lastElement() as ActivityStackData
                clearHistoryStack(data.classData)
                forwardActivity(data.classData, false)
            }
        }
    }

    override fun onShow() {
        super.onShow()

        // Maps the "page" extra to a URL from WebViewRequest, so privacy and rule get a loginFlg=1
        // query, and a missing or unrecognized value leaves url empty.
        val url = this.intent.getStringExtra("page")?.let {
            when (it) {
                "law" -> {
                    WebViewRequest(this).lawURL
                }
                "company" -> {
                    WebViewRequest(this).companyURL
                }
                "privacy" -> {
                    WebViewRequest(this).privacyURL + "?loginFlg=1&"
                }
                "faq" -> {
                    WebViewRequest(this).fAQURL
                }
                "rule" -> {
                    WebViewRequest(this).ruleURL + "?loginFlg=1"
                }
                "guide" -> {
                    WebViewRequest(this).guideURL
                }
                "history" -> {
                    WebViewRequest(this).orderHistoryURL
                }
                "inquiry" -> {
                    WebViewRequest(this).inquiryURL
                }
                else -> {
                    ""
                }
            }
        } ?: ""
        findViewById<WebView>(
                R.id.staticWebView
        ).loadUrl(url)
    }


    /**
     * Back steps through pages visited inside the WebView before leaving the activity.
     */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.staticWebView).canGoBack()) {
            findViewById<WebView>(R.id.staticWebView).goBack()
        } else {
            super.onBackPressed()
        }
    }

    private fun showErrorDialog(dialogCloseListener: () -> Unit) {
        launchUI(this) {
            // Set when the button has already run the listener, so a dismiss that follows does not
            // call it a second time; a dismiss without the button still calls it once.
            var isClose = false
            showDialog(
                    this,
                    msg = getStringFromResource(R.string.web_view_error_dialog_message),
                    positiveButtonLabel = getStringFromResource(R.string.web_view_error_dialog_close),
                    positiveButtonListener = DialogInterface.OnClickListener { _, _ ->
                        dialogCloseListener()
                        isClose = true
                    },
                    dismissListener = DialogInterface.OnDismissListener {
                            if (!isClose) dialogCloseListener()
                    }
                )
        }
    }
}
