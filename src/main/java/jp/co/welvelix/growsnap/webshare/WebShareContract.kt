/*
 * Pairs a view that shows a thumbnail, a URL and a create layout with a presenter that registers
 * or deletes the web share and reports the outcome through callbacks.
 */
package jp.co.welvelix.growsnap.webshare

import android.graphics.Bitmap

import jp.co.welvelix.growsnap.BasePresenter
import jp.co.welvelix.growsnap.BaseView

interface WebShareContract {
    interface View: BaseView<Presenter> {
        fun setBitmap(bitmap: Bitmap)
        fun setUrl(url: String)
        fun showCreateLayout(isShow: Boolean)
    }

    interface Presenter: BasePresenter {
        fun registerWabShare(callback: (url: String?) -> Unit)
        fun deleteWebShare(callback: (finish: Boolean) -> Unit)
    }
}
