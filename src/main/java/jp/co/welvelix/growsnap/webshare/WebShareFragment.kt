/*
 * Displays and manages a single web share link. The user can create it, open it, copy it, share it
 * or delete it, and the screen switches between a create layout and a share layout. Click handlers
 * pass create and delete requests to the presenter. The presenter's callbacks, and its calls to
 * setUrl, setBitmap and showCreateLayout, update the views. The URL label's text is the only place
 * the current URL is held: opening, copying and sharing all read it. setPresenter must run before
 * onResume and before any button is tapped, because presenter is lateinit.
 */
package jp.co.welvelix.growsnap.webshare

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.appsflyer.AppsFlyerLib

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.common.startChooserForUrl
import jp.co.welvelix.growsnap.component.GlobalProgress

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * View half of the web share contract; it keeps no state beyond its view references and the
 * presenter.
 */
class WebShareFragment :  Fragment(), WebShareContract.View {

    /**
     * Injected through setPresenter; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: WebShareContract.Presenter

    private lateinit var webShareURL:LinearLayout
    private lateinit var webShareURLLabel:TextView
    private lateinit var webShareDeleteButton:TextView
    private lateinit var webShareImageView:ImageView
    private lateinit var webShareCreateButton:LinearLayout
    private lateinit var webShareURLCopyButton:LinearLayout
    private lateinit var webShareURLShareButton:LinearLayout


    companion object {
        fun newInstance(): WebShareFragment {
            return WebShareFragment()
        }
    }

    override fun setPresenter(presenter: WebShareContract.Presenter) {

        this.presenter = presenter
    }

    /**
     * Creates the view tree and attaches every click listener; the presenter is first contacted
     * later, in onResume.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val root = inflater.inflate(R.layout.fragment_growsnap_webshare, container, false)

        webShareURL = root.findViewById(R.id.webShareURL)
        // The listener reads webShareURLLabel only when tapped, so it is fine that the label is
        // looked up on a later line.
        webShareURL.setOnClickListener {
            // Whatever setUrl last wrote is parsed and opened with ACTION_VIEW; a blank label
            // still produces an intent.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(webShareURLLabel.text.toString()))
            startActivity(intent)
        }

        webShareURLLabel = root.findViewById(R.id.webShareURLLabel)
        webShareURLLabel.paintFlags = webShareURLLabel.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        webShareCreateButton = root.findViewById(R.id.webShareCreateButton)
        webShareCreateButton.setOnClickListener {

            if (null != context) {
                // Records the tap in analytics before the request starts, so taps whose
                // registration later fails are counted too.
                AppsFlyerLib.getInstance().trackEvent(context!!, "tap_gs_detail_share_generate_url", null)

                val progress = GlobalProgress(context!!)
                progress.show()

                // ボタンを無効化
                it.isEnabled = false

                // The button stays disabled until the completion dialog is closed or the registration
                // fails, so taps cannot
                // start a second registration while one is running.
                presenter.registerWabShare {url ->
                    progress.hide()

                    // A null or empty URL counts as failure: the button is re-enabled and the
                    // layout stays on the create view.
                    if (!url.isNullOrEmpty()) {
                        // UI work is posted to the main dispatcher, so it runs on the main thread
                        // whatever thread delivers the callback.
                        GlobalScope.launch (Dispatchers.Main) {

                            AlertDialog.Builder(context).setMessage(getStringFromResource(R.string.webshare_create_complete_text))
                                .setPositiveButton(R.string.webshare_create_complete_ok) { _, _ ->
                                    // ボタンを活性化
                                    it.isEnabled = true
                                }.setOnDismissListener { _ ->
                                    // ボタンを活性化
                                    it.isEnabled = true
                                }.show()

                            // Store the URL before switching layouts so the share view never shows
                            // an old or blank link.
                            setUrl(url)

                            showCreateLayout(false)
                        }
                    } else {
                        GlobalScope.launch (Dispatchers.Main) {
                            // ボタンを活性化
                            it.isEnabled = true
                        }
                    }
                }
            }

        }

        webShareURLCopyButton = root.findViewById(R.id.webShareURLCopyButton)
        webShareURLCopyButton.setOnClickListener {
            // Create ClipData
            val item = ClipData.Item(webShareURLLabel.text)
            // One-element MIME array marking the clip as text/uri-list under the "gs_webshareurl"
            // label.
            val mimeType = arrayOfNulls<String>(1)
            mimeType[0] = ClipDescription.MIMETYPE_TEXT_URILIST
            val cr = ClipData(ClipDescription("gs_webshareurl", mimeType), item)

            // Copy URL
            val cmb = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.setPrimaryClip(cr)

            Toast.makeText(context, R.string.webshare_url_copy_message, Toast.LENGTH_SHORT).show()
        }

        webShareURLShareButton = root.findViewById(R.id.webShareURLShareButton)
        webShareURLShareButton.setOnClickListener {
            startChooserForUrl(context!!, webShareURLLabel.text.toString()) {
                // The chooser result is a nullable Boolean; both null and false count as no app
                // available to handle the share.
                if (it == null || it == false) {
                    // The context is captured before launching so the toast does not read the
                    // fragment's context later on another thread.
                    val ctx = context
                    GlobalScope.launch (Dispatchers.Main) {
                        Toast.makeText(ctx, resources.getString(R.string.share_selector_dialog_not_installed_app), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }

        webShareDeleteButton = root.findViewById(R.id.webShareDeleteButton)
        webShareDeleteButton.setOnClickListener {

            if (null != context) {

                // ボタンを無効化
                it.isEnabled = false

                // The non-null context is captured once and used by both the confirmation dialog
                // and the completion dialog.
                val ctx = context!!
                val progress = GlobalProgress(ctx)

                showDialog(ctx, null, getStringFromResource(R.string.webshare_delete_confirm_text),
                    getStringFromResource(R.string.webshare_delete_confirm_yes),
                    { _, _ ->
                        progress.show()
                        // Only success opens the completion dialog; on failure the progress is
                        // hidden and the layout stays as it is.
                        presenter.deleteWebShare { isSuccess ->
                            progress.hide()
                            if (isSuccess)
                                showDeleteCompleteDialog(ctx)
                        }
                        // ボタンを活性化
                        it.isEnabled = true
                    },
                    getStringFromResource(R.string.webshare_delete_confirm_no),
                    { _, _ ->
                        // ボタンを活性化
                        it.isEnabled = true
                    },
                    DialogInterface.OnDismissListener { _ ->
                        // ボタンを活性化
                        it.isEnabled = true
                    })
            }

        }

        webShareImageView = root.findViewById<ImageView>(R.id.webShareImageView)

        return root
    }

    /**
     * Pressing OK and dismissing both return the screen to the create layout; calling
     * showCreateLayout(true) twice leaves the same result.
     */
    private fun showDeleteCompleteDialog(context:Context) {
        showDialog(context, null, context.resources.getString(R.string.webshare_delete_complete_text),
            context.resources.getString(R.string.webshare_delete_complete_ok), { _, _ ->
                showCreateLayout(true)
            }, null, null,
            object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    showCreateLayout(true)
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so the presenter can refresh the URL, image
        // and layout each time the screen returns.
        presenter.start()
    }

    /**
     * true shows the create layout and hides the share layout, and false does the reverse; this
     * needs the fragment's view to exist.
     */
    override fun showCreateLayout(isShow:Boolean) {
        if (isShow) {
            view!!.findViewById<ConstraintLayout>(R.id.webShareShareLayout).visibility = View.GONE
            view!!.findViewById<ConstraintLayout>(R.id.webShareCreateLayout).visibility = View.VISIBLE
        } else {
            view!!.findViewById<ConstraintLayout>(R.id.webShareCreateLayout).visibility = View.GONE
            view!!.findViewById<ConstraintLayout>(R.id.webShareShareLayout).visibility = View.VISIBLE
        }
    }

    override fun setBitmap(bitmap: Bitmap) {
        // Posted to the main dispatcher so the presenter may call this from any thread.
        GlobalScope.launch(Dispatchers.Main) {
            webShareImageView.setImageBitmap(bitmap)
        }
    }

    /**
     * Unlike setBitmap this writes the label directly, so callers must already be on the main
     * thread.
     */
    override fun setUrl(url:String) {
        webShareURLLabel.text = url
    }

}
