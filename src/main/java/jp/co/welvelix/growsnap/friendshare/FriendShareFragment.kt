/*
 * Shows a growsnap thumbnail, a count of shared friends in full-width digits and the friends'
 * names, and passes the change and deselect buttons on to the host. A
 * FriendShareContract.Presenter is injected through setPresenter and drives the screen. On each
 * onResume the fragment calls presenter.start, which calls back showGrowsnap, showSharedMessage
 * and showSharedFriendList, and those read the friend list back from the same presenter. The host
 * Activity is reached only through FriendShareListener, which is captured in onAttach and cleared
 * in onDetach.
 */
package jp.co.welvelix.growsnap.friendshare

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.getFile
import jp.co.welvelix.growsnap.utils.getRequestOptions
import jp.co.welvelix.growsnap.utils.loadOnFragment

import kotlin.math.ceil

class FriendShareFragment: Fragment(), FriendShareContract.View {

    companion object {
        fun newInstance(): FriendShareFragment {
            return FriendShareFragment()
        }
    }

    /*********************************************************************************
     * フィールド
     *********************************************************************************/
    private lateinit var presenter: FriendShareContract.Presenter

    /**
     * Stays null when the host does not implement FriendShareListener, and then both buttons do
     * nothing.
     */
    private var friendShareListener: FriendShareListener? = null


    /*********************************************************************************
     * Lifecycle
     *********************************************************************************/
    override fun onResume() {
        super.onResume()
        // The view exists by onResume, so the show* callbacks that start triggers can use view!!.
        // setPresenter must already have been called, or reading the lateinit presenter throws.
        presenter.start()
    }


    /*********************************************************************************
     * View
     *********************************************************************************/
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_friend_share, container, false)

        // ボタンにクリックリスナーを登録
        view.findViewById<Button>(R.id.friendShareChangeButton).setOnClickListener { onClickChangeButton() }
        view.findViewById<Button>(R.id.friendShareDeselectButton).setOnClickListener { onClickDeselectButton() }

        return view
    }


    /*********************************************************************************
     * Listener
     *********************************************************************************/
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FriendShareListener) {
            friendShareListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped on detach so the fragment holds no reference to an Activity it has left.
        friendShareListener = null
    }


    /*********************************************************************************
     * Presenter
     *********************************************************************************/
    override fun setPresenter(presenter: FriendShareContract.Presenter) {
        this.presenter = presenter
    }


    /*********************************************************************************
     * publicメソッド
     *********************************************************************************/
    override fun showGrowsnap(thumbnailFileName: String?) {
        // A null file name, or a null file from getFile's callback, leaves the image view as it
        // was.
        thumbnailFileName?.let { fileName ->
            getFile("gs_thumb", fileName) { file ->
                file?.let { thumbnailFile ->
                    val requestOptions = getRequestOptions()
                    // The size is 40% of the screen width, rounded up; e.g. 1080 px wide gives
                    // ceil(432.0) = 432.
                    val tumbnailSize = ceil(resources.displayMetrics.widthPixels * 0.4).toInt()

                    val growsnapImageView = view!!.findViewById<ImageView>(R.id.friendShareGrowsnap)
                    growsnapImageView.loadOnFragment(this, thumbnailFile, requestOptions, tumbnailSize, Int.MIN_VALUE)
                }
            }
        }
    }

    override fun showSharedMessage() {
        // Each decimal digit is shifted into the full-width block that starts at U+FF10
        // (full-width zero); e.g. 12 becomes U+FF11 then U+FF12, and 7 becomes U+FF17.
        val friendCount = presenter.getSharedFriendList().size
        // 人数を全角数字で表示する
        val countText = if (friendCount >= 10) {
            "" + ((friendCount / 10) + 0xff10).toChar() + ((friendCount % 10) + 0xff10).toChar()
        } else {
            (friendCount + 0xff10).toChar().toString()
        }

        val fireshareMessageTextView = view!!.findViewById<TextView>(R.id.friendShareMessage)
        // The converted digits fill the placeholder in friend_share_shared_message.
        fireshareMessageTextView.text = getString(R.string.friend_share_shared_message, countText)
    }

    override fun showSharedFriendList() {
        val sharedFriendListTextView = view!!.findViewById<TextView>(R.id.friendShareSharedFriendList)
        // Names are joined with the ideographic comma; an empty list gives an empty string.
        sharedFriendListTextView.text = presenter.getSharedFriendList().map { it.name }.joinToString("、")
    }


    /*********************************************************************************
     * onClickListener
     *********************************************************************************/
    private fun onClickChangeButton() {
        // The screen change is left to the host Activity through the listener.
        friendShareListener?.startSettingFragment()
    }

    private fun onClickDeselectButton() {
        friendShareListener?.deselect()
    }
}
