/*
 * Serves as the result callback for a growsnap update started by SaveUpdateCoroutine, reaching its
 * progress indicator and, through its listener, the edit dialog. It dismisses the progress first;
 * on true it reloads the local growsnap list and, once that succeeds, closes the dialog and
 * notifies its update listener with the growsnap's id. On false it shows an error toast instead.
 */
package jp.co.welvelix.growsnap.component

import android.widget.Toast
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.service.GrowsnapDataFileManageService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class SaveUpdateResultCallback(private val update: SaveUpdateCoroutine) :
    Function1<Boolean?, Unit> {
    override fun invoke(result: Boolean?) {
        update.progress.dismiss()
        val dialog: GrowsnapDetailEditDialog = update.listener.dialog
        // null passes this check but fails the next, so it causes neither a reload nor a toast.
        if (result == null || result) {
            if (result != null && result) {
                val growsnapService: GrowsnapDataFileManageService? =
                    GrowsnapApplication.Companion.getInstance().getGrowsnapService()
                if (growsnapService != null) {
                    growsnapService.setGrowsnapList { res: Boolean ->
                        if (res) {
                            dialog.dismiss()
                            if (dialog.growsnapUpdateListener != null) {
                                dialog.growsnapUpdateListener!!.onUpdate(dialog.growsnapModel.account_growsnap_id)
                            }
                        }
                    }
                }
            }
        } else {
            GlobalScope.launch(Dispatchers.Main) {
                Toast.makeText(
                    dialog.activity,
                    R.string.growsnap_creator_register_error,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
