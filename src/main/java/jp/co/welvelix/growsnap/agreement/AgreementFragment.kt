/*
 * Builds the agreement screen: a WebView showing the rules page with loginFlg=1 appended, plus
 * accept and decline controls. The controls report to whichever host implements
 * AgreementFragmentListener, which is captured in onAttach and dropped in onDetach. While no such
 * host is attached, taps do nothing. The nested WebViewClient runs each navigation through a
 * custom-scheme check before it falls back to the default handling.
 */
package jp.co.welvelix.growsnap.agreement

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.WebViewRequest

class AgreementFragment : Fragment(), AgreementContract.View {

    private var presenter: AgreementContract.Presenter? = null

    /**
     * This stays null when the host activity does not implement the listener, and the safe calls
     * in the click handlers then do nothing.
     */
    private var agreementFragmentListener: AgreementFragmentListener? = null


    interface AgreementFragmentListener {
        fun onLogin()
        fun onLogout()
    }

    override fun setPresenter(presenter: AgreementContract.Presenter) {
        this.presenter = presenter
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_agreement, container, false)

        val agreementWebView: WebView = root.findViewById(R.id.agreementWebView)
        // The mixedContentMode setting exists only from Lollipop on, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            agreementWebView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        agreementWebView.settings.javaScriptEnabled = true
        agreementWebView.webViewClient = AgreementFragment.AgreementWebViewClient()

        val agreementOkButton = root.findViewById<Button>(R.id.agreementOkButton)
        agreementOkButton.setOnClickListener {
            this.agreementFragmentListener?.onLogin()
        }

        val agreementNgButton = root.findViewById<TextView>(R.id.agreementNgButton)
        agreementNgButton.setOnClickListener {
            this.agreementFragmentListener?.onLogout()
        }

        // The query parameter is joined to ruleURL as plain text, with no URI builder.
        agreementWebView.loadUrl(WebViewRequest(root.context).ruleURL+ "?loginFlg=1")

        return root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AgreementFragmentListener) {
            agreementFragmentListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()

        // Clearing the reference stops button taps from reaching an activity the fragment no
        // longer belongs to.
        agreementFragmentListener = null
    }

    companion object {

        fun newInstance() = AgreementFragment()
    }

    class AgreementWebViewClient : WebViewClient() {
        /**
         * Devices below API 24 call this String overload, and newer ones call the
         * WebResourceRequest overload below.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (requestUrlCustomScheme(url!!))
                return true
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Only the path of the request URI is checked, and a null path is swapped for a
            // non-null string.
            val url = request!!.url.path ?: ""
            if(requestUrlCustomScheme(url))
                return true
            return super.shouldOverrideUrlLoading(view, request)
        }

        // growsnap / growsnap-test スキームの判定（現状は常に false を返す）
        private fun requestUrlCustomScheme(url: String): Boolean {
            val uri = Uri.parse(url)
            val scheme = uri.scheme
            if (scheme != "growsnap" && scheme != "growsnap-test")
                return false
            return false
        }
    }

}
