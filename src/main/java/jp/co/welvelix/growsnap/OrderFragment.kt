/*
 * Hosts a WebView for the order flow and connects an OrderWebViewClient's callbacks to the host's
 * listener, to AppsFlyer events and to in-page navigation. onAttach takes the listener from the
 * host context and onDetach clears it. onCreateView builds the WebView and picks the first page to
 * load, first from the public fields and then from activity intent extras. Several of these fields
 * and extras are reset once used, so their page opens only once. The host forwards back presses
 * through onBackPressed and canGoBack, which walk the WebView history.
 */
package jp.co.welvelix.growsnap

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast

import com.appsflyer.AppsFlyerLib

import jp.co.welvelix.growsnap.common.DefaultWebChromeClient
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.WebViewRequest
import jp.co.welvelix.growsnap.listener.GrowsnapFragmentListener

class OrderFragment : BaseFragmentV4() {
    private var growsnapOrderView: WebView? = null
    private var growsnapFragmentListener: GrowsnapFragmentListener? = null
    private var isPhotoPrintClick = false
    var orderListId:String? = null
    var calendarGrowsnapId:Int? = null
    var isOrderNanga = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        growsnapFragmentListener?.onFragmentViewCreated()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_order, container, false)
        growsnapOrderView = view.findViewById(R.id.growsnapOrderView)
        val progressBar: ProgressBar = view.findViewById(R.id.progressBar)

        // With no account ID above zero, the listener gets onWebViewError and the view is returned
        // with no client set and no URL loaded.
        if (GrowsnapApplication.getInstance().user.accountListId <= 0) {
            growsnapFragmentListener?.onWebViewError()
            return view
        }

        val orderView = growsnapOrderView!!
        val orderWebViewClient = OrderWebViewClient(context!!, orderView)
        orderWebViewClient.setBackListener { onBackPressed() }
        orderWebViewClient.setErrorListener { growsnapFragmentListener?.onWebViewError() }
        orderWebViewClient.callback = {id -> Toast.makeText(context , "ID=" + id, Toast.LENGTH_SHORT).show()}
        orderWebViewClient.progress = progressBar
        // Clearing the history before handing off keeps onBackPressed and canGoBack from returning
        // to earlier order pages; the history and reorder listeners do the same.
        orderWebViewClient.gstopListener = {
            orderWebViewClient.webview.clearHistory()
            growsnapFragmentListener?.onGstop()
        }
        // Passes the page's repage and maxCount values to onPhotoPrintClick and then sets
        // isPhotoPrintClick.
        orderWebViewClient.toGalleryListener = { repage, maxCount ->
            growsnapFragmentListener?.onPhotoPrintClick(repage, maxCount)
            isPhotoPrintClick = true
        }
        orderWebViewClient.toHistoryListener = {
            orderWebViewClient.webview.clearHistory()
            growsnapFragmentListener?.onOrderHistory()
        }
        // A non-empty reorder URL goes through onRepageURL; an empty one falls back to the plain
        // order page.
        orderWebViewClient.reorderListener = { reOrderUrl ->
            orderWebViewClient.webview.clearHistory()
            if (reOrderUrl.isNotEmpty()) {
                onRepageURL(reOrderUrl)
            } else {
                growsnapOrderView?.loadUrl(WebViewRequest(view.context).orderURL)
            }
        }
        // Both AppsFlyer listeners log through the client's context; plain events carry no values,
        // while the purchase event is always named order_complete and carries the page's values.
        orderWebViewClient.appsFlyerEventListener = {eventName ->
            AppsFlyerLib.getInstance().trackEvent(orderWebViewClient.context, eventName, null)
        }
        orderWebViewClient.appsFlyerPurchaseEventListener = {values ->
            AppsFlyerLib.getInstance().trackEvent(orderWebViewClient.context, "order_complete", values)
        }

        orderView.webViewClient = orderWebViewClient
        orderView.settings.javaScriptEnabled = true
        orderView.settings.setAppCacheEnabled(true)
        orderView.webChromeClient = DefaultWebChromeClient(orderView.context)

        // Android 5.0 以降でHTTPS環境下において、HTTPコンテンツを読み込むかどうか
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.growsnapOrderView?.settings?.apply {
                // The mixedContentMode setting exists only from API 21, hence the version guard
                // around it.
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }

        // The first page is chosen in this order: orderListId, calendarGrowsnapId, isOrderNanga,
        // the intent extras, then the default order URL. orderListId is never reset here, so every
        // new view reloads the reorder page. The calendar ID and nenga flag are reset only when a
        // context exists.
        val reOrderId = orderListId
        if (reOrderId != null) {
            // The ID is appended as a query parameter, so ID 42 gives reorderURL followed by
            // &order_id=42.
            growsnapOrderView?.loadUrl(WebViewRequest(context!!).reorderURL + "&order_id=" + orderListId)
        } else if (calendarGrowsnapId != null) {
            context?.let {
                // The ?: 0 only satisfies the Int? type, because the branch above already found
                // the field non-null.
                growsnapOrderView?.loadUrl(WebViewRequest(it).getOrderCalendarURL(calendarGrowsnapId ?: 0))
                calendarGrowsnapId = null
            }
        } else if (isOrderNanga) {
            context?.let {
                growsnapOrderView?.loadUrl(WebViewRequest(it).getOrderNengaURL(ORDER_TYPE_NENGA, 1))
                isOrderNanga = false
            }
        } else {
            // A webRepage extra wins over reorder_url, which wins over album_order_flg.
            val albumFlg = activity?.intent?.getBooleanExtra("album_order_flg", false) ?: false
            val webRepage = activity?.intent?.getStringExtra("webRepage") ?: ""
            val reorderUrl = activity?.intent?.getStringExtra("reorder_url") ?: ""
            // The repage page (e.g. the cart after a photo print upload) opens once.
            if (webRepage.isNotEmpty()) {
                onRepageURL(webRepage)
                // maxCount is removed together with webRepage even though it is not read here.
                activity?.intent?.removeExtra("webRepage")
                activity?.intent?.removeExtra("maxCount")
            } else if (reorderUrl.isNotEmpty()) {
                onRepageURL(reorderUrl)
                activity?.intent?.removeExtra("reorder_url")
            } else if (albumFlg) {
                growsnapOrderView?.loadUrl(WebViewRequest(view.context).getTicketSelectURL(ORDER_TYPE_ALBUM))
                // The album flag is set to false rather than removed, so the next read still gets
                // false.
                activity?.intent?.putExtra("album_order_flg",false)
            } else {
                growsnapOrderView?.loadUrl(WebViewRequest(view.context).orderURL)
            }
        }

        // Returning false leaves long presses to the WebView's default handling.
        growsnapOrderView?.setOnLongClickListener { false }

        return view
    }

    /**
     * Returns true after moving the WebView back one page, and false when there is no view or no
     * history, so the caller can handle the back press itself.
     */
    fun onBackPressed(): Boolean {
        if (growsnapOrderView != null) {
            if (growsnapOrderView!!.canGoBack()) {
                growsnapOrderView!!.goBack()
                return true
            }
        }
        return false
    }

    /**
     * Runs the same check as onBackPressed without navigating.
     */
    fun canGoBack(): Boolean {
        if (growsnapOrderView != null) {
            if (growsnapOrderView!!.canGoBack()) {
                return true
            }
        }
        return false
    }

    /**
     * Any '?' in the URL selects getRepageOrderWithParamURL; for example cart?x=1 takes that path,
     * while cart goes to getRepageOrderURL.
     */
    fun onRepageURL(url: String) {
        val regex = Regex("\\?")
        if (regex.containsMatchIn(url)) {
            growsnapOrderView?.loadUrl(WebViewRequest(context!!).getRepageOrderWithParamURL(url))
        } else {
            growsnapOrderView?.loadUrl(WebViewRequest(context!!).getRepageOrderURL(url))
        }
    }

    override fun onStart() {
        super.onStart()

        // If the WebView is sitting on about:blank at start, one back step is tried to leave that
        // page.
        if (growsnapOrderView?.url == "about:blank") {
            onBackPressed()
        }
        growsnapFragmentListener?.onMainFragmentChange("OrderFragment", "start")
    }

    override fun onStop() {
        super.onStop()
        growsnapFragmentListener?.onMainFragmentChange("OrderFragment", "stop")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The listener is kept only when the host implements it; otherwise every listener call in
        // this class does nothing.
        if (context is GrowsnapFragmentListener) {
            growsnapFragmentListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        growsnapFragmentListener = null
    }

    /**
     * Writes the same field as orderListId, so it takes effect at the next onCreateView.
     */
    fun setReorderListId(id: String?) {
        this.orderListId = id
    }

    companion object {
        fun newInstance(): OrderFragment {
            return OrderFragment()
        }

        const val ORDER_TYPE_NENGA = "NENGA"
        const val ORDER_TYPE_ALBUM = "ALBUM"

    }
}
