/*
 * Click handler that registers the family entry, asking for confirmation first when an account tag
 * already stored as a child is being saved with the child checkbox cleared. It reads the selected
 * account tag from the tag DAO on the calling thread. It then either calls registerFamilyHandler
 * directly or leaves that call to the dialog's OK button.
 */
package jp.co.welvelix.growsnap.family

import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.utils.appComponent

/**
 * クリック時に家族情報の登録を行うリスナー
 */
class ChildrenCheckClickListener(val activity: FamilyEditV2Activity) : View.OnClickListener {

    /**
     * 家族情報を登録する。
     * 子供として登録済みのタグで子供チェックボックスが外されている場合は、確認ダイアログを表示する。
     */
    override fun onClick(view: View) {

        // 子供として登録済みで、チェックが外されている場合は確認ダイアログを表示する。
        val tag = activity.appComponent().tagDao().select(activity.selectedAccountTagId)
        // Only childrenFlg == 1 counts as an existing child, and only then is the checkbox read. A
        // missing tag or any other flag value skips the check and registers at once.
        if(tag != null && tag.childrenFlg == 1) {

            val childrenCheckBox = activity.findViewById(R.id.familyEditChildrenCheckBox) as CheckBox

            if(!childrenCheckBox.isChecked) {

                // OK runs registration. Cancel does nothing, so nothing is saved and the checkbox
                // stays unchecked.
                showDialog(activity, null, activity.resources.getString(R.string.family_edit_uncheck_child_msg),
                        activity.resources.getString(R.string.family_edit_uncheck_child_ok), DialogInterface.OnClickListener { _, _ -> activity.registerFamilyHandler() },
                        activity.resources.getString(R.string.family_edit_uncheck_child_cancel), DialogInterface.OnClickListener { _, _ -> })

                // Returning here keeps registration from running twice, because in this case it
                // must happen only through the dialog.
                return
            }
        }

        activity.registerFamilyHandler()
    }
}
