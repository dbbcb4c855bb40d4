/*
 * Adapts a continuation into a (File) -> Unit callback, so a file delivered through a callback can
 * resume a suspended coroutine.
 */
package jp.co.welvelix.growsnap

import java.io.File

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/** 受け取ったファイルでコルーチンを再開する。 */
internal class ResumeWithFile(private val continuation: Continuation<File>) :
    (File) -> Unit {
    override fun invoke(file: File) {
        continuation.resume(file)
    }
}
