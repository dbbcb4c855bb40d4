/*
 * Shows the friend-share tutorial layout, whose register button asks the host Activity to open
 * friend registration through FriendShareListener. onAttach takes the listener from the context
 * only when the host implements it, and onDetach clears it. Between those calls a tap reaches the
 * host; at other times it does nothing.
 */
package jp.co.welvelix.growsnap.friendshare

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import jp.co.welvelix.growsnap.R

class FriendShareTutorialFragment: Fragment() {

    companion object {
        fun newInstance(): FriendShareTutorialFragment {
            return FriendShareTutorialFragment()
        }
    }

    /*********************************************************************************
     * フィールド
     *********************************************************************************/
    private var friendShareListener: FriendShareListener? = null


    /*********************************************************************************
     * Lifecycle
     *********************************************************************************/
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_friend_share_tutorial, container, false)

        // The lambda reads the listener at click time, so it uses whichever host is attached then.
        view.findViewById<Button>(R.id.friendShareTutorialRegisterButton).setOnClickListener { friendShareListener?.startFriendRegister() }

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
        // Cleared so the detached fragment keeps no reference to its former Activity.
        friendShareListener = null
    }
}
