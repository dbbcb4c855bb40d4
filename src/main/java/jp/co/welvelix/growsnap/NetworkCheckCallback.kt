/*
 * Resumes the continuation once: false on the first failed check, or true when every expected call
 * has succeeded and the counter reaches zero.
 */
package jp.co.welvelix.growsnap

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class NetworkCheckCallback(private val execCnt: Ref.IntRef, private val cont: Continuation<Boolean>) :
    (Boolean) -> Unit {
    override operator fun invoke(res: Boolean) {
        execCnt.element--

        if (!res) {
            if (execCnt.element < 0) {
                return
            }
            // Zeroing here pushes later calls below zero, so none of them resumes the continuation
            // again.
            execCnt.element = 0
            this.cont.resume(false)
            return
        }

        if (execCnt.element == 0) {
            this.cont.resume(true)
        }
    }
}
