/*
 * Shows a frameless completion message that names the user something was shared with; it can be
 * closed by an image button or a text link. Callers build it through newInstance so the name
 * travels in the fragment arguments, and may then set dismissCallback, which the overridden
 * dismiss runs before the fragment goes away.
 */
package jp.co.welvelix.growsnap.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import jp.co.welvelix.growsnap.R

class ShareInformationDialog: DialogFragment() {

    companion object {
        private const val ARG_KEY_SHARE_USER = "shareUser"
        /**
         * Stores the name under ARG_KEY_SHARE_USER in the arguments bundle. A null name stays null
         * here and is later shown as an empty string.
         */
        fun newInstance(shareUserName: String?): ShareInformationDialog {
            val dialog = ShareInformationDialog()
            val bundle = Bundle()
            bundle.putString(ARG_KEY_SHARE_USER, shareUserName)
            dialog.arguments = bundle
            return dialog
        }
    }
    var settingButtonListener: (() -> Unit)? = null
    /**
     * Held only in memory, unlike the name. It fires from dismiss(), which both close controls
     * call, before super.dismiss removes the dialog.
     */
    var dismissCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_share_information, container, false) ?: super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val shareUser = arguments?.getString(ARG_KEY_SHARE_USER) ?: ""

        // メッセージ設定
        requireView().findViewById<TextView>(R.id.shareDialogMessage).text = getString(R.string.share_dialog_complete_msg, shareUser)


        requireView().findViewById<ImageButton>(R.id.shareDialogCloseButton).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.shareDialogCloseText).setOnClickListener {
            dismiss()
        }
    }

    override fun dismiss() {
        dismissCallback?.invoke()
        super.dismiss()
    }
}
