/*
 * Applies the title editor's result. A null or zero-length title shows an error toast and leaves
 * the editor open. Any other title makes the partial model the dialog's new model; the content is
 * then redrawn and the editor closes.
 */
package jp.co.welvelix.growsnap.component

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial

internal class TitleEditResultListener(private val listener: TitleEditClickListener,
                                       private val context: Context,
                                       private val titleDialog: GsDetailEditTitleDialog) : (GrowsnapModelPartial) -> Unit {
    override fun invoke(partial: GrowsnapModelPartial) {
        // The flag is cleared before the branch, so it is reset even when an error keeps the
        // editor open.
        listener.dialog.isShowEditDialog = false
        if (TextUtils.isEmpty(partial.title)) {
            Toast.makeText(context, listener.dialog.resources.getString(R.string.growsnap_detail_edit_title_error), Toast.LENGTH_SHORT).show()
        } else {
            listener.dialog.growsnapModel = partial
            listener.dialog.db?.apply {
                listener.dialog.setContent(this, false, false)
            }
            titleDialog.dismiss()
        }
    }
}
