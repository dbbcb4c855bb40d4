/*
 * Shows a theme-selection web page in a WebView and passes the user's choice to the hosting
 * activity. A ThemeWebViewClient is given lambdas that store the selected theme in fields, build a
 * GrowsnapCreatePrepareData and call onSelectedTheme on the listener; other lambdas route stop,
 * back, error and analytics events. The selected fields are written in onSaveInstanceState and
 * read back in onCreateView before the WebView is wired up. The listener is the activity, set in
 * onAttach and cleared in onDetach, so every call on it uses a safe call.
 */
package jp.co.welvelix.growsnap

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import jp.co.welvelix.growsnap.common.DefaultWebChromeClient
import jp.co.welvelix.growsnap.common.WebViewRequest
import jp.co.welvelix.growsnap.api.model.GrowsnapCreatePrepareData
import jp.co.welvelix.growsnap.listener.GrowsnapFragmentListener
import com.appsflyer.AppsFlyerLib

class ThemeFragment : BaseFragmentV4() {

    // callback
    private var growsnapFragmentListener: GrowsnapFragmentListener? = null

    lateinit var growsnapOrderView: WebView

    /**
     * When true, the next view creation loads newThemeURL; it is reset after that one load, so a
     * later recreation loads themeURL.
     */
    var isNewDesign = false

    var selectedThemeTitle: String? = null

    var selectedThemeImagePath: String? = null

    var selectedThemeId: Int? = null

    var selectedPersonLang: String? = null

    /**
     * Defaults to 1 here and again when restoring a bundle that lacks the key.
     */
    var selectedType: Int = 1

    override fun onResume() {
        super.onResume()
        growsnapFragmentListener?.onFragmentViewCreated()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        selectedThemeTitle?.let {
            outState.putString("selectedThemeTitle", it)
        }
        selectedThemeImagePath?.let {
            outState.putString("selectedThemeImagePath", it)
        }
        // The Int is only written when non-null; onCreateView reads it with a -1 default to tell
        // an absent key from a saved id.
        selectedThemeId?.let {
            outState.putInt("selectedThemeId", it)
        }
        selectedPersonLang?.let {
            outState.putString("selectedPersonLang", it)
        }
        outState.putInt("selectedType", selectedType)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_theme, container, false)

        savedInstanceState?.apply {
            // An absent key yields -1, which leaves selectedThemeId unchanged rather than storing
            // -1.
            val themeId = getInt("selectedThemeId", -1)
            if (themeId != -1) {
                selectedThemeId = themeId
            }
            // getString returns null for keys never written, so fields that were null when saved
            // come back as null.
            selectedThemeImagePath = getString("selectedThemeImagePath")
            selectedThemeTitle = getString("selectedThemeTitle")
            selectedPersonLang = getString("selectedPersonLang")
            selectedType = getInt("selectedType", 1)
        }

        growsnapOrderView = view.findViewById(R.id.growsnapThemeView)

        val webViewProgress = view.findViewById<ProgressBar>(R.id.webViewProgress)

        // mixedContentMode exists only from Lollipop; compatibility mode lets the page load some
        // non-HTTPS subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val webSettings = growsnapOrderView.settings
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        }

        val webClient = ThemeWebViewClient()

        // History is cleared first so the back key cannot return into the theme pages after the
        // flow ends.
        webClient.gstopListener = {
            growsnapOrderView.clearHistory()
            growsnapFragmentListener?.onGstop()
        }

        // The Boolean result of onBackPressed is ignored here.
        webClient.backListener = {
            onBackPressed()
        }

        webClient.errorListener = {
            growsnapFragmentListener?.onWebViewError()
        }

        webClient.progress = webViewProgress

        // Values are stored in the fields before building the data, so they survive
        // onSaveInstanceState; targetDate is only forwarded, never stored.
        webClient.callback = { id, path, title, person, targetDate, type ->
            selectedThemeId = id.toInt()
            selectedThemeImagePath = path
            selectedThemeTitle = title
            selectedPersonLang = person
            selectedType = type.toInt()

            val data = GrowsnapCreatePrepareData(
                themeId = selectedThemeId,
                themePath = selectedThemeImagePath,
                themeTitle = selectedThemeTitle,
                personLang = selectedPersonLang,
                type = selectedType
            )
            growsnapFragmentListener?.onSelectedTheme(data, targetDate)
        }

        // Each page event name is sent to AppsFlyer with no event values.
        webClient.appsFlyerEventListener = { eventName ->
            AppsFlyerLib.getInstance().trackEvent(growsnapOrderView.context, eventName, null)
        }

        growsnapOrderView.webViewClient = webClient
        growsnapOrderView.webChromeClient = DefaultWebChromeClient(growsnapOrderView.context)
        growsnapOrderView.settings.setAppCacheEnabled(true)
        growsnapOrderView.settings.javaScriptEnabled = true

        if (isNewDesign) {
            growsnapOrderView.loadUrl(WebViewRequest(context!!).newThemeURL)
            isNewDesign = false
        } else {
            growsnapOrderView.loadUrl(WebViewRequest(context!!).themeURL)
        }

        return view
    }

    /**
     * Returns true when the WebView consumed the back press by going back in its own history,
     * false so the caller can handle it.
     */
    fun onBackPressed(): Boolean {
        if (growsnapOrderView.canGoBack()) {
            growsnapOrderView.goBack()
            return true
        }
        return false
    }

    /*
	////////////////////////////////////////////////

	  intent for Activity

	////////////////////////////////////////////////
	 */

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only successful results are handled; a result for REQUEST_INPUT_GROWSNAP matches no
        // branch and does nothing.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_GALLERY_LIST -> {
                    // grow snapの入力画面に画像リストを送る

                    val selectedImagePathList = intent!!.getStringArrayListExtra("selectedImagePathList")
                    // A null or empty list starts nothing; otherwise the images go to
                    // GrowsnapInputActivity with the theme id, path, title and language, but not
                    // selectedType.
                    if (selectedImagePathList != null && selectedImagePathList.size > 0) {
                        val intent = Intent(activity!!.baseContext, GrowsnapInputActivity::class.java)
                        intent.putStringArrayListExtra("imagePathList", selectedImagePathList)
                        intent.putExtra("selectedThemeId", selectedThemeId)
                        intent.putExtra("selectedThemeImagePath", selectedThemeImagePath)
                        intent.putExtra("selectedThemeTitle", selectedThemeTitle)
                        intent.putExtra("selectedPersonLang", selectedPersonLang)
                        startActivityForResult(intent, REQUEST_INPUT_GROWSNAP)
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Reports this fragment's name with "start" or "stop" so the activity can track which main
        // fragment is visible.
        growsnapFragmentListener?.onMainFragmentChange("ThemeFragment", "start")
    }

    override fun onStop() {
        super.onStop()
        // WebKitのアニメーション処理を停止させる
        requireView().findViewById<ProgressBar>(R.id.webViewProgress).visibility = View.GONE
        growsnapFragmentListener?.onMainFragmentChange("ThemeFragment", "stop")
    }

    companion object {

        /**
         * These codes tell results apart in onActivityResult.
         */
        private const val REQUEST_GALLERY_LIST = 11
        private const val REQUEST_INPUT_GROWSNAP = 12

        fun newInstance(): ThemeFragment {
            return ThemeFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the activity does not implement GrowsnapFragmentListener, the listener stays null and
        // every callback is silently skipped.
        if (context is GrowsnapFragmentListener) {
            this.growsnapFragmentListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so callbacks after detach cannot reach the old activity.
        this.growsnapFragmentListener = null
    }
}
