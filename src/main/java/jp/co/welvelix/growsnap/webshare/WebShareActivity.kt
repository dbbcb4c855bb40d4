/*
 * Runs the web-share screen. It sets up the toolbar and reads an optional share URL from the
 * launching intent. It then reuses the fragment already in the content frame, or adds a new one,
 * and links that fragment to a new presenter. The fragment manager keeps the fragment across
 * recreation, but the presenter is built again on every onCreate.
 */
package jp.co.welvelix.growsnap.webshare

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.welvelix.growsnap.BaseActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.utils.replaceFragmentInActivity

class WebShareActivity : BaseActivity() {
    private var presenter: WebSharePresenter? = null
    private var growsnapListId: Int = -1
    private var shareUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_growsnap_webshare)

        // ツールバー
        val toolbar = findViewById<View>(R.id.gsWebShareToolBar)
        val toolbarTitle = toolbar.findViewById<TextView>(R.id.toolbarTitleText)
        toolbarTitle.text = getStringFromResource(R.string.webshare_create_url_title)
        // The back area sits inside the same toolbar view looked up above, and tapping it calls
        // backActivity.
        findViewById<View>(R.id.gsWebShareToolBar).
                findViewById<LinearLayout>(R.id.toolbarBackArea).
                setOnClickListener { backActivity() }

        // The !! in the presenter call below throws if this returns null.
        val gsModelPartial = getGrowsnapModelPartial()

        // With no extras, shareUrl stays null, which the presenter treats the same as an empty
        // URL.
        intent.extras?.let {
            shareUrl = it.getString("share_url")
        }

        // Create the fragment
        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame) as WebShareFragment?
                ?: WebShareFragment.newInstance().also {
                    // Only a newly made fragment is added, so recreation does not stack a second
                    // fragment.
                    replaceFragmentInActivity(it, R.id.contentFrame)
                }

        // Create the presenter
        presenter = WebSharePresenter(fragment, gsModelPartial!!, shareUrl)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("target_id", growsnapListId)
        // This is the URL read at creation, since URLs registered later are held only by the
        // presenter.
        outState.putString("share_url", shareUrl)

        super.onSaveInstanceState(outState)
    }

    /**
     * System back always reports RESULT_OK to the caller before finishing.
     */
    override fun onBackPressed() {
        goBack()
    }

    private fun goBack() {
        this.setResult(Activity.RESULT_OK)
        finish()
    }
}
