/*
 * Handles the delete action on the detail screen. A tap logs an analytics event, then opens a
 * two-button confirmation dialog. Confirming shows a progress overlay and deletes the current
 * entry through the API. On success it refreshes the shared list, dismisses the overlay and asks
 * the host to replace the fragment with null. A failed delete only dismisses the overlay, and the
 * negative button and cancel do nothing.
 */
package jp.co.welvelix.growsnap

import android.content.DialogInterface
import android.view.View

import com.appsflyer.AppsFlyerLib

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.component.GlobalProgress

class EditDeleteClickListener(
    private val fragment: GrowsnapDetailFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        AppsFlyerLib.getInstance().trackEvent(fragment.activity, "tap_gs_item_edit_delete", null)
        showDialog(
            fragment.requireContext(),
            fragment.resources.getString(R.string.app_exit_confirm_title),
            fragment.resources.getString(R.string.growsnap_detall_edit_delete_dialog_message),
            fragment.resources.getString(R.string.growsnap_detail_edit_delete_dialog_ok),
            object : DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // The fragment must still be attached when the button is tapped, because the
                    // non-null assertion throws otherwise.
                    val context = fragment.context!!
                    val progress = GlobalProgress(context)
                    progress.show()

                    Api.deleteGrowsnap(fragment.accountGrowsnapId) {
                        if (it) {
                            // Navigation waits until the list refresh completes, and the overlay
                            // stays visible until then.
                            GrowsnapApplication.instance.growsnapService!!.setGrowsnapList {
                                progress.dismiss()
                                fragment.growsnapFragmentListener?.onReplaceFragment(null)
                            }
                        } else {
                            progress.dismiss()
                        }
                    }
                }

                override fun onCancel(dialog: DialogInterface?) {}
            },
            fragment.resources.getString(R.string.growsnap_detail_edit_delete_dialog_no),
            object : DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
                override fun onCancel(dialog: DialogInterface?) {}

                override fun onClick(dialog: DialogInterface?, which: Int) {}
            },
        )
    }
}
