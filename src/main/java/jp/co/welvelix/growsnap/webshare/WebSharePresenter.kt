/*
 * Drives the web-share view. start shows either the create layout or an existing URL and loads the
 * thumbnail from a stored file. The two actions call the web-share API with the model's account id
 * and report back through callbacks. A null response, or one whose message is "network error",
 * counts as a failure, and a successful registration also replaces the held URL.
 */
package jp.co.welvelix.growsnap.webshare

import android.graphics.BitmapFactory

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.common.getFile

class WebSharePresenter(
    private val view: WebShareContract.View,
    private val gsModelPartial: GrowsnapModelPartial,
    private var shareUrl: String?
) : WebShareContract.Presenter {

    init {
        view.setPresenter(this)
    }

    override fun start() {
        view.showCreateLayout(true)
        shareUrl?.let {
            if (it.isNotEmpty()) {
                view.setUrl(it)
                view.showCreateLayout(false)
            }
        }

        // The thumbnail name must be non-null, or this throws; a missing file skips the thumbnail.
        gsModelPartial.gs_thumbnail!!.let { name ->
            getFile("gs_thumb", name) { file ->
                file?.let {
                    // A file that cannot be decoded gives null, so no bitmap is set.
                    BitmapFactory.decodeFile(it.path)?.let { bitmap -> view.setBitmap(bitmap) }
                }
            }
        }
    }

    override fun registerWabShare(callback: (url: String?) -> Unit) {
        // If account_growsnap_id is null, !! throws before any request is sent.
        gsModelPartial.account_growsnap_id!!.also {
            Api.registerWebShare(it) {
                if (it != null && it.message != "network error") {
                    // The stored URL is updated here so a later start shows it.
                    shareUrl = it.url
                    callback(it.url)
                } else {
                    callback(null)
                }
            }
        }
    }

    override fun deleteWebShare(callback: (finish: Boolean) -> Unit) {
        gsModelPartial.account_growsnap_id!!.also {
            Api.deleteWebShare(it) {
                // Any response other than a network error counts as a finished deletion.
                if (it != null && it.message != "network error") {
                    callback(true)
                } else {
                    callback(false)
                }
            }
        }
    }
}
