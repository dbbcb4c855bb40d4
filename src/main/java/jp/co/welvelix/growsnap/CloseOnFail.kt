/*
 * Starts a coroutine in the receiver scope that runs the close callback, returning without waiting
 * for it.
 */
package jp.co.welvelix.growsnap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 失敗時に閉じる処理をコルーチン上で実行する。 */
internal fun CoroutineScope.closeOnFail(close: () -> Unit) {
    launch {
        close()
    }
}
