/*
 * Resumes a suspended coroutine with the file a callback delivers; a null file throws before
 * resuming, leaving the coroutine suspended.
 */
package jp.co.welvelix.growsnap.common

import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class PhotoPrintCallback(private val continuation: Continuation<File>) : (File?) -> Unit {
    override fun invoke(file: File?) {
        Log.log("upload File Name =>>>> ${file!!.path}")
        continuation.resume(file)
    }
}
