/*
 * Wraps a Continuation as a (File) -> Unit callback that resumes the suspended caller with the
 * received file.
 */
package jp.co.welvelix.growsnap.component

import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class FileResultCallback(val continuation: Continuation<Any?>) : (File) -> Unit {
    override fun invoke(file: File) {
        continuation.resume(file)
    }
}
