/*
 * Runs gsRequestBody as an async job in the caller's scope, keeps its Deferred in
 * CommonInProgress.deferredRequest and suspends for its result; an unfinished earlier request has
 * its children cancelled first.
 */
package jp.co.welvelix.growsnap.common

import android.content.Context
import java.io.File
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren

suspend fun CoroutineScope.startGsRequest(
        themeId: Int,
        deleteDirectory: Boolean,
        directory: File,
        context: Context,
        imagePathList: List<String>,
        callback: (workFile: File, albumFile: File, thumbnailFile: File, stampFile: File?) -> Unit,
        gsModelPartial: GrowsnapModelPartial,
        title: String,
        upload: Boolean
): Unit? {
    // A still running request is cut short before the new one starts
    if (CommonInProgress.deferredRequest != null
            && CommonInProgress.deferredRequest?.isCompleted == false
    ) {
        // cancelChildren cancels the coroutines launched inside the old job, not the old Deferred
        // itself.
        CommonInProgress.deferredRequest?.cancelChildren()
    }
    CommonInProgress.deferredRequest = async {
        gsRequestBody(
                themeId,
                deleteDirectory,
                directory,
                context,
                imagePathList,
                callback,
                gsModelPartial,
                title,
                upload
        )
    }
    // If the request is cancelled, await throws CancellationException instead of returning.
    return CommonInProgress.deferredRequest?.await()
}
