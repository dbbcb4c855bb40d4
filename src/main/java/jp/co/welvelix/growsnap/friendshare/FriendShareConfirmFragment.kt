/*
 * Fragment that implements the confirmation view. It inflates its layout, and on every resume it
 * calls the presenter's start, which calls the show methods back on this fragment. The presenter
 * must be set through setPresenter before the first resume, because onResume reads the lateinit
 * field. The host is kept as the share listener only if it implements that interface, and the
 * reference is dropped on detach.
 */
package jp.co.welvelix.growsnap.friendshare

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.getFile
import jp.co.welvelix.growsnap.utils.getRequestOptions
import jp.co.welvelix.growsnap.utils.loadOnFragment

class FriendShareConfirmFragment : Fragment(), FriendShareConfirmContract.View {

    private lateinit var presenter: FriendShareConfirmContract.Presenter

    private var friendShareListener: FriendShareListener? = null

    companion object {
        fun newInstance() = FriendShareConfirmFragment()
    }

    override fun onResume() {
        super.onResume()

        presenter.start()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_friend_share_confirm, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is FriendShareListener) {
            friendShareListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()

        friendShareListener = null
    }

    override fun setPresenter(presenter: FriendShareConfirmContract.Presenter) {
        this.presenter = presenter
    }

    override fun showGrowsnap(thumbnailFileName: String?) {

        // With no thumbnail name nothing is loaded, and the image keeps whatever its layout shows.
        thumbnailFileName ?: return

        getFile("gs_thumb", thumbnailFileName) { file ->
            file ?: return@getFile
            // ファイルを取得できなかった場合も考えてヌルチェックする
            val options = getRequestOptions()
            // The width is 40% of the screen width, rounded up; 1080 px gives 432.
            val w = Math.ceil(resources.displayMetrics.widthPixels * 0.4).toInt()
            val h = Int.MIN_VALUE
            requireView().findViewById<ImageView>(R.id.friendShareConfirmGrowsnap).loadOnFragment(this, file, options, w, h)
        }
    }

    override fun showMessage() {
        requireView().findViewById<TextView>(R.id.friendShareConfirmMessage).run {
            // The number of selected friends is the format argument of the message string.
            text = getString(R.string.friend_share_confirm_message, presenter.getSelectedFriendList().count())
        }
    }

    override fun showSelectedFriendList() {

        requireView().findViewById<TextView>(R.id.friendShareConfirmFriendList).run {

            // Names are joined with the Japanese comma, giving for example A、B、C.
            text = presenter.getSelectedFriendList().map { it.name }.joinToString("、")
        }
    }
}
