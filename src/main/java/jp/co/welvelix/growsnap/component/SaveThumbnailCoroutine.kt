/*
 * Regenerates the thumbnail of the dialog's growsnap, sends the updated model to the server and,
 * after a successful update, reloads the local growsnap list before closing the dialog and
 * notifying its update listener. The work runs through three nested callbacks in order:
 * makeGsThumbnail, Api.updateGrowsnap, then setGrowsnapList. The progress indicator passed in is
 * dismissed when thumbnail creation fails, or once the update call answers, whatever its result.
 */
package jp.co.welvelix.growsnap.component

import android.widget.Toast
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.GrowsnapRegisterModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.setSenderModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class SaveThumbnailCoroutine(
    private val handler: SaveClickListener,
    private val progress: GlobalProgress
) {
    fun run() {
        // サムネイルを生成
        Log.log("POINT=ReCreate Growsnap")
        handler.dialog.makeGsThumbnail { res ->
            if (!res) {
                progress.dismiss()
            } else {
                val senderModel: GrowsnapRegisterModel = setSenderModel(handler.dialog.growsnapModel)
                senderModel.gs_thumbnail = handler.dialog.growsnapModel.gs_thumbnail
                // parts is overwritten only when present; otherwise whatever setSenderModel put
                // there stays.
                if (handler.dialog.growsnapModelParts != null) {
                    senderModel.parts = handler.dialog.growsnapModelParts
                }
                Api.updateGrowsnap(senderModel) { resul: Boolean? ->
                    if (resul == null || resul) {
                        // A null result enters the outer branch but does nothing: no reload and no
                        // toast; only true reloads the list.
                        if (resul != null && resul) {
                            val growsnapService =
                                GrowsnapApplication.Companion.getInstance().getGrowsnapService()
                            if (growsnapService != null) {
                                // The dialog closes and the listener gets the id only if the
                                // reload reports true; a null service skips both.
                                growsnapService.setGrowsnapList { res: Boolean ->
                                    if (res) {
                                        handler.dialog.dismiss()
                                        if (handler.dialog.growsnapUpdateListener != null) {
                                            handler.dialog.growsnapUpdateListener!!.onUpdate(
                                                handler.dialog.growsnapModel.account_growsnap_id
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // false is the only result that shows the error toast, posted on the main
                        // dispatcher.
                        GlobalScope.launch(Dispatchers.Main) {
                            Toast.makeText(
                                handler.dialog.activity,
                                R.string.growsnap_creator_register_error,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                    // Runs for every update result, without waiting for the list reload's
                    // callback.
                    progress.dismiss()
                }
            }
        }
    }
}
