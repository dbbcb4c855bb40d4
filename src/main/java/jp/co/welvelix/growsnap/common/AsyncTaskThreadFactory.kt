/*
 * Names each new thread ATWT-<n>, with n taken from the shared asyncTaskThreadCount counter;
 * getAsyncTaskThreadPool exposes the shared asyncTaskThreadPool executor.
 */
package jp.co.welvelix.growsnap.common

import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadFactory

internal object AsyncTaskThreadFactory : ThreadFactory {
    override fun newThread(runable: Runnable): Thread {
        return Thread(runable, "ATWT-${asyncTaskThreadCount.incrementAndGet()}")
    }
}

fun getAsyncTaskThreadPool(): ExecutorService = asyncTaskThreadPool
