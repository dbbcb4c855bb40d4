package jp.co.welvelix.growsnap.mypage

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast

import androidx.core.app.NotificationManagerCompat

import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib

import jp.co.welvelix.growsnap.BaseActivity
import jp.co.welvelix.growsnap.ChangeMailActivity
import jp.co.welvelix.growsnap.GalleryActivity
import jp.co.welvelix.growsnap.MainActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.model.GrowsnapCreatePrepareData
import jp.co.welvelix.growsnap.asyncUI
import jp.co.welvelix.growsnap.common.DefaultWebChromeClient
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.WebViewRequest
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.data.ActiveUserData
import jp.co.welvelix.growsnap.data.ActivityStackData
import jp.co.welvelix.growsnap.launchUI
import jp.co.welvelix.growsnap.utils.SharedPrefUtil

import org.parceler.Parcels

class MyPageV2Activity : BaseActivity() {

    companion object {

        /**
         * Intent extra key that, when true, makes onCreate open the share-settings URL instead of
         * the my-page URL.
         */
        const val INTENT_KEY_GO_SHARE_SETTING = "go_share_setting"

        // android友達共有のバージョン　よりバージョンが上である必要
        private const val ANDROID_FRIEND_SHARE_VERSION = "2.1.0"
        // iOS友達共有のバージョン　よりバージョンが上である必要
        private const val IOS_FRIEND_SHARE_VERSION = "2.1.0"

        // 親ユーザ編集の遷移
        const val REQUEST_USER_SETTING = 3000

        // 家族編集の遷移
        const val REQUEST_FAMILY_SETTING = 3001

        // グループ編集の遷移
        const val REQUEST_TAG_SETTING = 3002

        // 通知設定から戻ってきた場合
        const val REQUEST_NOTIFICATION_SETTING = 3003
    }

    /**
     * Set once in onCreate from intent extras; together they choose the first URL to load.
     */
    private var goHistoryFlg: Boolean = false
    private var goCalendarHistoryFlg: Boolean = false
    private var goShareSettingFlg: Boolean = false
    private lateinit var webView: WebView
    /**
     * Holds the URL most recently chosen for loading; onBackPressed and onActivityResult overwrite
     * it before calling loadUrl.
     */
    private var loadUrlString = ""
    internal var isActivateDialogShow: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_page_v2)
        val progress = findViewById<ProgressBar>(R.id.progress_bar)

        goHistoryFlg = intent.getBooleanExtra("go_history", false)
        goCalendarHistoryFlg = intent.getBooleanExtra("go_calendar_history", false)
        goShareSettingFlg = intent.getBooleanExtra(INTENT_KEY_GO_SHARE_SETTING, false)


        webView = findViewById(R.id.myPageWebView) as WebView
        // Compatibility mode lets an HTTPS page load some HTTP subresources; the setting exists
        // only from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // The listeners must be assigned before loadUrl, because the client can intercept links as
        // soon as the first page runs.
        webView.webViewClient = CustomWebViewClient().apply {
            this.progress = progress
            // All three edit types open a MyPageEditLauncher; only family and tag edits also send
            // the "category_edit" event.
            editListener = { editType, targetId ->
                when (editType) {
                    CustomWebViewClient.EDIT_TYPE_USER -> {
                        // For user edits the id is the account list id as text.
                        MyPageEditLauncher(webView, this@MyPageV2Activity, progress)(editType, targetId)
                    }
                    CustomWebViewClient.EDIT_TYPE_FAMILY -> {
                        track("category_edit")
                        MyPageEditLauncher(webView, this@MyPageV2Activity, progress)(editType, targetId)
                    }
                    CustomWebViewClient.EDIT_TYPE_TAG -> {
                        track("category_edit")
                        MyPageEditLauncher(webView, this@MyPageV2Activity, progress)(editType, targetId)
                    }
                }
            }
            // Only family and tag are handled here, because requestUrlCustomScheme passes
            // connectListener only those two types.
            connectListener = { editType, targetId ->
                when (editType) {
                    CustomWebViewClient.EDIT_TYPE_FAMILY -> {
                        track("category_growsnap_select")
                        TaggingDialogLauncher(webView, this@MyPageV2Activity, progress)(editType, targetId)
                    }
                    CustomWebViewClient.EDIT_TYPE_TAG -> {
                        track("category_growsnap_select")
                        TaggingDialogLauncher(webView, this@MyPageV2Activity, progress)(editType, targetId)
                    }
                }
            }
            // タグ削除: ローカルのタグを消して一覧を更新し、再読み込み
            reloadListener = TagDeleteReloadListener(webView, this@MyPageV2Activity, progress)
            // Sends the event and then moves to the mail-change screen.
            changeMailListener = {
                track("account_mailsetting")
                forwardActivity(ChangeMailActivity::class.java)
            }
            // The page passes "ON" or "OFF" for each flag.
            changeNotificationListener = NotificationSettingChangeListener(webView, this@MyPageV2Activity, progress)
            // From Android O the system screen for this app's notifications opens with
            // REQUEST_NOTIFICATION_SETTING, so a RESULT_OK return reloads my page. On older
            // versions, NotificationSettingLauncher runs and a toast is shown.
            gotoNotifiationSettingListener = {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val i = Intent()
                    i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    i.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                    startActivityForResult(i, REQUEST_NOTIFICATION_SETTING)
                } else {
                    NotificationSettingLauncher(webView, this@MyPageV2Activity, progress)()
                    Toast.makeText(this@MyPageV2Activity, R.string.setting_start_message, Toast.LENGTH_SHORT).show()
                }
            }
            // 既読にしたチケットの未読有無を取り直す
            ticketReadListener = TicketReadListener(webView, this@MyPageV2Activity, progress)
            activateListener = ActivateAction(webView, this@MyPageV2Activity, progress)
            reorderListener = ReorderCallback(webView, this@MyPageV2Activity, progress)
            calendarCancelListener = ProductCalendarLoader(webView, this@MyPageV2Activity, progress)
            // temp_url is the share temp's id; without it a new one is made
            accountShareListener = AccountShareListener(webView, this@MyPageV2Activity, progress)
            backListener = BackListener(webView, this@MyPageV2Activity, progress)
            // The "mypageclose" and "backhome" links both arrive here.
            closeListener = {
                closeMyPage()
            }
            logoutListener = LogoutListener(webView, this@MyPageV2Activity, progress)
            unregisterListener = UnregisterListener(webView, this@MyPageV2Activity, progress)
            errorListener = {
                // エラーと判断
                onWebViewError()
            }
            // The event name from the page is sent with the "tap_mypage_" prefix, so "share" is
            // sent as "tap_mypage_share".
            appsFlyerEventListener = { event ->
                track(event)
            }
            // The map built in requestUrlCustomScheme is sent as an AppsFlyer purchase event.
            appsFlyerPurchaseEventListener = { params ->
                AppsFlyerLib.getInstance().trackEvent(this@MyPageV2Activity, AFInAppEventType.PURCHASE, params)
            }
        }
        // Webviewのchromeを置換
        webView.webChromeClient = DefaultWebChromeClient(webView.context)
        // JavaScript is on so the page's scripts can run, including any that navigate to the
        // custom-scheme links handled below.
        webView.settings.javaScriptEnabled = true
        webView.settings.setAppCacheEnabled(true)
        // Priority is history, then calendar history, then share settings, then the default
        // my-page URL. If both go_history and go_share_setting are true, order history is loaded.
        loadUrlString = WebViewRequest(this).myPageURL
        if (goHistoryFlg) {
            loadUrlString = WebViewRequest(this).orderHistoryURL
        } else if (goCalendarHistoryFlg) {
            loadUrlString = WebViewRequest(this).orderCalendarHistoryURL
        } else if (goShareSettingFlg) {
            loadUrlString = WebViewRequest(this).shareSettingsURL
        }
        // Clearing the cache, including disk files, before the first load makes the page come from
        // the network and not from an earlier visit's cache.
        webView.clearCache(true)
        webView.loadUrl(loadUrlString)
    }

    /**
     * Turns custom-scheme navigations from the page into native callbacks. Each listener is null
     * until the activity assigns it. A null listener still consumes its link, so nothing loads and
     * nothing happens.
     */
    internal class CustomWebViewClient : WebViewClient() {
        var editListener: ((Int, String) -> Unit)? = null
        var connectListener: ((Int, String) -> Unit)? = null
        var reloadListener: ((String?) -> Unit)? = null
        var changeMailListener: (() -> Unit)? = null
        var changeNotificationListener: ((String?, String?) -> Unit)? = null
        var gotoNotifiationSettingListener: (() -> Unit)? = null
        var ticketReadListener: ((String?) -> Unit)? = null
        var activateListener: (() -> Unit)? = null
        var reorderListener: ((String?) -> Unit)? = null
        var calendarCancelListener: (() -> Unit)? = null
        var accountShareListener: ((String?, String?) -> Unit)? = null
        var backListener: (() -> Unit)? = null
        var closeListener: (() -> Unit)? = null
        var logoutListener: (() -> Unit)? = null
        var unregisterListener: (() -> Unit)? = null
        var errorListener: (() -> Unit)? = null
        var appsFlyerEventListener: ((String) -> Unit)? = null
        var appsFlyerPurchaseEventListener: ((Map<String, Any>) -> Unit)? = null

        /**
         * lateinit: this must be assigned before the first page event, or onPageStarted throws
         * UninitializedPropertyAccessException; onCreate sets it before loadUrl.
         */
        lateinit var progress: ProgressBar

        /**
         * The bar is hidden both when a page starts and when it finishes, so this client never
         * leaves it visible.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progress.visibility = View.GONE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progress.visibility = View.GONE
        }

        /*
         growsnap:// または growsnap-test:// のURLはアプリ側で処理する
         それ以外は通常のWebViewの処理に任せる
         */

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // The older overload, used on older API levels; returning true stops the WebView from
            // loading the URL itself.
            if (requestUrlCustomScheme(url!!)) {
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        /**
         * The newer overload; a request without a URL falls through to the default handling.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url?.toString()
            if (url != null && requestUrlCustomScheme(url)) {
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }


        private fun requestUrlCustomScheme(url: String): Boolean {
            val uri = Uri.parse(url)
            if ((uri.scheme == "growsnap") || (uri.scheme == "growsnap-test")) {

                if (uri.getHost() == "useredit") {
                    // 親情報
                    val accountlistId = "${GrowsnapApplication.instance.accountListId}"
                    editListener?.invoke(EDIT_TYPE_USER, accountlistId)
                    return true
                }
                if (uri.getHost() == "familyedit") {
                    // 家族編集
                    val id = uri.getQueryParameter("id")
                    editListener?.invoke(EDIT_TYPE_FAMILY, id)
                    return true
                }
                if (uri.getHost() == "tagedit") {
                    // タグ編集
                    val id = uri.getQueryParameter("id")
                    editListener?.invoke(EDIT_TYPE_TAG, id)
                    return true
                }
                if (uri.getHost() == "familygsselect") {
                    // 家族GS選択
                    val id = uri.getQueryParameter("id")
                    connectListener?.invoke(EDIT_TYPE_FAMILY, id)
                    return true
                }
                if (uri.getHost() == "taggsselect") {
                    // タグGS選択
                    val id = uri.getQueryParameter("id")
                    connectListener?.invoke(EDIT_TYPE_TAG, id)
                    return true
                }
                if (uri.getHost() == "tagdelete") {
                    // 削除
                    val id = uri.getQueryParameter("id")
                    reloadListener?.invoke(id)
                    return true
                }
                if (uri.getHost() == "emailchange") {
                    changeMailListener?.invoke()
                    return true
                }
                if (uri.getHost() == "notificationchange") {
                    // Each flag is passed as found in the query, and a missing parameter arrives
                    // as null.
                    changeNotificationListener?.invoke(uri.getQueryParameter("user"), uri.getQueryParameter("news"))
                    return true
                }
                if (uri.getHost() == "gotonotification") {
                    gotoNotifiationSettingListener?.invoke()
                    return true
                }
                if (uri.getHost() == "ticketread") {
                    // A missing id is passed on as null.
                    val ticketId = uri.getQueryParameter("id")
                    ticketReadListener?.invoke(ticketId)
                    return true
                }
                if (uri.getHost() == "visitalice") {
                    activateListener?.invoke()
                    return true
                }
                if (uri.getHost() == "reorder") {
                    // The album id is read from the "repage" parameter, not from "id".
                    val albumid = uri.getQueryParameter("repage")
                    reorderListener?.invoke(albumid)
                    return true
                }
                if (uri.getHost() == "cancelordercalendar") {
                    calendarCancelListener?.invoke()
                    return true
                }
                if (uri.getHost() == "gssharewindow") {
                    // Both values may be null when the page leaves them out.
                    val tempUrl = uri.getQueryParameter("temp_url")
                    val expirationDate = uri.getQueryParameter("expiration_date")
                    accountShareListener?.invoke(tempUrl, expirationDate)
                    return true
                }
                if (uri.getHost() == "backphselect") {
                    // 戻る
                    back()
                    return true
                }
                if (uri.getHost() == "webview-error") {
                    // エラーと判断
                    error()
                    return true
                }
                if (uri.getHost() == "mypageclose") {
                    // jsからのボタンで閉じる場合
                    closeListener?.invoke()
                    return true
                }
                if (uri.getHost() == "backhome") {
                    // jsからのボタンで閉じる場合
                    closeListener?.invoke()
                    return true
                }
                if (uri.getHost() == "logout") {
                    logoutListener?.invoke()
                    return true
                }
                if (uri.getHost() == "withdrawal") {
                    unregisterListener?.invoke()
                    return true
                }
                if (uri.getHost() == "appsflyer-event") {
                    // Without an eventname parameter nothing is tracked, but the link is still
                    // consumed.
                    uri.getQueryParameter("eventname")?.let { eventName ->
                        appsFlyerEventListener?.invoke(eventName)
                    }
                    return true
                }
                if (uri.getHost() == "purchase") {
                    val growsnapId = uri.getQueryParameter("orderid") ?: "0"
                    val contentType = uri.getQueryParameter("type") ?: "gs"
                    val purchaseAmount = uri.getQueryParameter("amount") ?: "0"
                    val afEles: Map<String, Any> = mapOf(
                            AFInAppEventParameterName.REVENUE to purchaseAmount,
                            AFInAppEventParameterName.CONTENT_TYPE to contentType,
                            AFInAppEventParameterName.CONTENT_ID to growsnapId,
                            AFInAppEventParameterName.CURRENCY to "JPY"
                    )
                    appsFlyerPurchaseEventListener?.invoke(afEles)
                    return true
                }
                return false
            } else {
                // 通常プロトコル
                return false
            }
        }


        /**
         * Forwards to backListener and does nothing if it is null.
         */
        private fun back() {
            backListener?.invoke()
        }

        /**
         * Forwards to errorListener and does nothing if it is null.
         */
        private fun error() {
            errorListener?.invoke()
        }

        /**
         * Edit-type codes shared between the link parser and the activity's when branches: 0 is
         * user, 1 is family and 2 is tag.
         */
        companion object {
            const val EDIT_TYPE_USER = 0
            const val EDIT_TYPE_FAMILY = 1
            const val EDIT_TYPE_TAG = 2
        }
    }

    /**
     * Unknown page names do nothing. Both known names clear the history stack before moving on, so
     * the new screen starts from a fresh stack.
     */
    internal fun callbackStartActivity(pageName: String) {
        when (pageName) {
            "OrderFragment" -> {
                clearHistoryStack()

                AppsFlyerLib.getInstance().trackEvent(this, "tap_menu_order", null)

                forwardActivity(MainActivity::class.java, false, hashMapOf("mainPageKey" to "OrderFragment", "album_order_flg" to true))
            }
            // growsnap作成
            "ThemeFragment" -> {
                clearHistoryStack()
                // MainActivity is added to the stack right after it is cleared, so it is the only
                // entry under the gallery.
                addActivityStack(MainActivity::class.java)

                AppsFlyerLib.getInstance().trackEvent(this, "tap_gs_create", null)

                // テーマ選択画面へ
                val extras = hashMapOf("multiple" to true, "nextPageName" to "ThemeSelectActivity")
                // A fresh, empty preparation object is wrapped with Parceler so it can travel in
                // the Bundle to GalleryActivity.
                val growsnapCreatePrepareData = GrowsnapCreatePrepareData()
                val bundle = Bundle()
                bundle.putParcelable("growsnapCreatePrepareData", Parcels.wrap(growsnapCreatePrepareData))
                // ギャラリー起動時フラグをremove
                SharedPrefUtil(this).removeThemeSelectFrom()
                forwardActivity(GalleryActivity::class.java, false, extras, null, bundle)
            }
        }
    }

    // ログアウト
    internal fun onClickLogout () {
        // Runs before the confirmation dialog appears, so it happens even if the user then
        // cancels.
        clearShowGlowsnap()
        // サインアウトしてサインイン画面へ
        val logoutListener = LogoutClickListener(this)

        // The dialog is shown through asyncUI; OK runs LogoutClickListener, and cancel uses the
        // shared NegativeButtonListener.
        asyncUI(this) {
            showDialog(
                this@MyPageV2Activity,
                null,
                this@MyPageV2Activity.resources.getString(R.string.mypage_logout_msg),
                this@MyPageV2Activity.resources.getString(R.string.mypage_logout_ok),
                logoutListener,
                this@MyPageV2Activity.resources.getString(R.string.mypage_logout_cancel),
                NegativeButtonListener
            )
        }
    }

    // Webviewでのエラー
    internal fun onWebViewError() {
        // Closing goes through launchUI, because this can be called from the WebView client's
        // callbacks.
        launchUI(this) {
            closeMyPage()
        }
    }

    /**
     * Every my-page event gets the "tap_mypage_" prefix, so "category_edit" becomes
     * "tap_mypage_category_edit".
     */
    internal fun track(name: String) {
        AppsFlyerLib.getInstance().trackEvent(this, "tap_mypage_" + name, null)
    }

    internal fun closeMyPage() {
        // If the entry below this screen is MainActivity, its extra is changed before
        // backActivity, so the main screen reopens on GrowsnapFragment; in the other order the
        // extra would be set too late to count.
        if (!GrowsnapApplication.instance.activityBackStack.isEmpty() && GrowsnapApplication.instance.activityBackStack.lastElement().classData == MainActivity::class.java) {
            GrowsnapApplication.instance.activityBackStack.lastElement().apply {
                extra = hashMapOf("mainPageKey" to "GrowsnapFragment")
            }
        }
        backActivity()
        // Replaces the default transition with a slide-down animation for the close.
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the history flag is written to the saved state.
        outState.putBoolean("go_history", goHistoryFlg)
        super.onSaveInstanceState(outState)
    }

    @Override
    override fun onBackPressed() {
        // If the WebView has history but is showing my page, the screen closes instead of stepping
        // back through web history.
        if (webView.canGoBack()) {
            if (webView.url.contains(WebViewRequest(this).myPageURL)) {
               closeMyPage()
            } else {
                webView.goBack()
            }
        } else {
            // 家族・グループ設定画面ではマイページを読み込み直す
            if (webView.url.contains(WebViewRequest(this).familySettingURL) || webView.url.contains((WebViewRequest(this).tagSettingURL))) {
                loadUrlString = WebViewRequest(this).myPageURL
                webView.loadUrl(loadUrlString)
                webView.clearHistory()
                return
            }
            closeMyPage()
        }
    }

    override fun onPause() {
        super.onPause()
        // The progress bar is looked up again and hidden, so it is never left visible when the
        // screen returns.
        val progress = findViewById<ProgressBar>(R.id.progress_bar)
        progress.visibility = View.GONE
    }

    override fun onStop() {
        super.onStop()
        val progress = findViewById<ProgressBar>(R.id.progress_bar)
        progress.visibility = View.GONE
    }

    /**
     * Only RESULT_OK reloads. Each branch loads its target URL only if the current URL doesn't
     * already contain it, so an open page is not reloaded. A user-settings return loads the family
     * settings URL.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 編集画面から戻ってきた場合は、該当URLを再読み込む
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_USER_SETTING -> {
                    loadUrlString = WebViewRequest(this).familySettingURL
                    if (!webView.url.contains(loadUrlString)) {
                        webView.loadUrl(loadUrlString)
                    }
                }
                REQUEST_FAMILY_SETTING -> {
                    loadUrlString = WebViewRequest(this).familySettingURL
                    if (!webView.url.contains(loadUrlString)) {
                        webView.loadUrl(loadUrlString)
                    }
                }
                REQUEST_TAG_SETTING -> {
                    loadUrlString = WebViewRequest(this).tagSettingURL
                    if (!webView.url.contains(loadUrlString)) {
                        webView.loadUrl(loadUrlString)
                    }
                }
                REQUEST_NOTIFICATION_SETTING -> {
                    loadUrlString = WebViewRequest(this).myPageURL
                    if (!webView.url.contains(loadUrlString)) {
                        webView.loadUrl(loadUrlString)
                    }
                }
            }
        }
    }

    /**
     * Reports whether notifications are enabled for this app as a whole, not for a single channel.
     */
    internal fun isEnabledDevicePushNotification(): Boolean {
        val manager = NotificationManagerCompat.from(this)
        return manager.areNotificationsEnabled()
    }

    /**
     * The OK button opens this app's system details screen, and the cancel listener does nothing
     * except let the dialog close.
     */
    internal fun showDeviceSettingCheckDialog() {
        val positive = DialogInterface.OnClickListener { _, _ ->
            startSettingActivity()
        }
        val negativeButtonListener = DialogInterface.OnClickListener { _, _ -> }

        showDialog(
                this,
                null,
                resources.getString(R.string.notification_dialog_message),
                resources.getString(R.string.notification_dialog_ok),
                positive,
                resources.getString(R.string.notification_dialog_cancel),
                negativeButtonListener)
    }

    /**
     * The package: URI points the details screen at this app. The flags start it in a new task,
     * keep it out of history and keep it out of recents, so it is not left on the back stack.
     */
    private fun startSettingActivity() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.data = Uri.parse("package:" + packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent)
    }
}
