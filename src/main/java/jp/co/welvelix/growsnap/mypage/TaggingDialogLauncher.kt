/*
 * Callback that opens the tagging dialog for an edit request from the page. It picks the dialog's
 * flag from the edit type and parses the tag ID from text.
 */
package jp.co.welvelix.growsnap.mypage

import android.webkit.WebView
import android.widget.ProgressBar

import androidx.fragment.app.DialogFragment

import jp.co.welvelix.growsnap.tagging.TaggingDialog

internal class TaggingDialogLauncher (
        private val webView:WebView,
        private val activity: MyPageV2Activity,
        private val progressBar: ProgressBar): Function2<Int,String?,Unit> {
    override fun invoke(type: Int,tagId: String?) {
        // Looks up any fragment already added under the class's simple name; as? gives null when
        // that fragment is not a DialogFragment.
        val taggingDialog = activity.supportFragmentManager.findFragmentByTag(TaggingDialog::class.java.simpleName) as? DialogFragment
        // Shows a dialog only if none is registered under this tag or its dialog is gone, so
        // repeat calls don't stack.
        if (taggingDialog?.dialog == null) {
            val dialog = when (type) {
                // Only the family type passes true; a null or non-numeric tagId becomes -1.
                MyPageV2Activity.CustomWebViewClient.EDIT_TYPE_FAMILY -> TaggingDialog.newInstance(tagId?.toIntOrNull() ?: -1, true)
                else -> TaggingDialog.newInstance(tagId?.toIntOrNull() ?: -1, false)
            }
            // showNow commits at once, so a call that comes right after already finds this dialog
            // under the tag.
            dialog.showNow(activity.supportFragmentManager, TaggingDialog::class.java.simpleName)
        }
    }
}
