/*
 * Suspending extension that registers the activity's tag model through the API and, on a 200
 * response, asks the app service to reload tags.
 */
package jp.co.welvelix.growsnap.family

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.common.GrowsnapApplication

suspend fun FamilyEditV2Activity.registerFamilyHandlerCoroutine() {

    val response = Api.registerTags(tagModel)

    // A null or non-200 response only hides the progress indicator.
    if (response == null || "200" != response.code) {

        showGlobalProgress(false)
        return
    }

    val growsnapService = GrowsnapApplication.getInstance().growsnapService
    growsnapService?.setTagsList(RegisterGrowsnapCallback(this))
}
