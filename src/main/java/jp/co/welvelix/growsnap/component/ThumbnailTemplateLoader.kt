/*
 * Turns the callback-based getFile lookup, called with "photo", into a blocking call, then passes
 * the file, which may be null, to the caller's callback.
 */
package jp.co.welvelix.growsnap.component

import java.io.File

import jp.co.welvelix.growsnap.common.getFile

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.runBlocking

object ThumbnailTemplateLoader: (String, (File?) -> Unit) -> Unit {
    override fun invoke(
        filename: String,
        callback: (File?) -> Unit
    ) {
        // runBlocking holds the calling thread until getFile resumes loadFile, so the callback
        // runs on that same thread.
        callback(runBlocking { loadFile(filename) })
    }

    private suspend fun loadFile(filename: String): File? {
        return suspendCoroutine { continuation ->
            getFile("photo", filename) { file -> continuation.resume(file) }
        }
    }
}
