/*
 * Suspends while the shared getFile helper loads the named file under gs_thumb.
 */
package jp.co.welvelix.growsnap

import jp.co.welvelix.growsnap.common.getFile

suspend fun loadBackgroundThumbnailFile(fileName: String) =
    getFile(
        "gs_thumb",
        fileName
    )
