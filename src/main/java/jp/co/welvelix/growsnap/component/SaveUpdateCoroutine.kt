package jp.co.welvelix.growsnap.component

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.setSenderModel
import kotlinx.coroutines.CoroutineScope

internal class SaveUpdateCoroutine(val listener: SaveClickListener,
                                   val progress: GlobalProgress) : (CoroutineScope) -> Unit {
    override fun invoke(scope: CoroutineScope) {
        Log.log("POINT=Growsnap")
        // The model is passed through setSenderModel before the field updates go out. The scope
        // argument is not used.
        val newModel = setSenderModel(listener.dialog.growsnapModel)
        Api.updateGrowsnapFields(newModel, SaveUpdateResultCallback(this))
    }
}
