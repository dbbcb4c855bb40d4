/*
 * Names each new thread "LATWT-" plus the next asyncTaskThreadCount value, a counter
 * S3ThreadFactory also advances.
 */
package jp.co.welvelix.growsnap.common

import java.util.concurrent.ThreadFactory

object LocalThreadFactory : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread {
        return Thread(runnable, "LATWT-" + asyncTaskThreadCount.incrementAndGet())
    }
}
