/*
 * Shows a frameless DialogFragment with the FadeDialog theme over dialog_friend_share_information.
 * The close image dismisses it; the button with id calendarOrderInformationButton runs
 * settingButtonListener, if set, then dismisses.
 */
package jp.co.welvelix.growsnap.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import jp.co.welvelix.growsnap.R

class FriendShareInformationDialog: DialogFragment() {
    /**
     * Set by the caller as a plain field; it is not saved with the fragment, so after recreation
     * it is null and the button only dismisses.
     */
    public var settingButtonListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before the dialog is created, to take effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_friend_share_information, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.requireView().findViewById<ImageView>(R.id.friendShareInformationClose).setOnClickListener {
            dismiss()
        }

        this.requireView().findViewById<Button>(R.id.calendarOrderInformationButton).setOnClickListener {
            this.settingButtonListener?.invoke()
            dismiss()
        }
    }

}
