/*
 * Runs a given block on a coroutine in GlobalScope, either on the Default background dispatcher or
 * on the Main dispatcher, so the work is not tied to the activity's lifecycle. The JvmName
 * annotations and the two top-level wrappers let Java callers reach the UI variants.
 */
@file:JvmName("BaseActivityKt")

package jp.co.welvelix.growsnap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

// 拡張関数でバックグラウンド／UIスレッドのコルーチンを実行する
fun BaseActivity.launch(action : () -> Unit) {
    GlobalScope.launch(Dispatchers.Default) {
        action()
    }
}

fun BaseActivity.launchUI(action: () -> Unit) {
    GlobalScope.launch(Dispatchers.Main) {
        action()
    }
}

fun BaseActivity.async(action: () -> Unit) {
    GlobalScope.async(Dispatchers.Default) {
        action()
    }
}

fun BaseActivity.asyncUI(action: () -> Unit) {
    GlobalScope.async(Dispatchers.Main) {
        action()
    }
}

@JvmName("launchUIOn")
fun launchUI(activity: BaseActivity, action: () -> Unit) = activity.launchUI(action)

@JvmName("asyncUIOn")
fun asyncUI(activity: BaseActivity, action: () -> Unit) = activity.asyncUI(action)
