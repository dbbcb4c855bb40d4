/*
 * Suspends while getFile loads the given file name under the gs_thumb key.
 */
package jp.co.welvelix.growsnap

import jp.co.welvelix.growsnap.common.getFile

suspend fun loadThumbnailFile(fileName: String) =
    getFile(
        "gs_thumb",
        fileName
    )
