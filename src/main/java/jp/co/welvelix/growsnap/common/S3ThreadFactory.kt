/*
 * Names each new thread "S3ATWT-" plus the next asyncTaskThreadCount value, a counter
 * LocalThreadFactory also advances.
 */
package jp.co.welvelix.growsnap.common

import java.util.concurrent.ThreadFactory

object S3ThreadFactory : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread {
        return Thread(runnable, "S3ATWT-" + asyncTaskThreadCount.incrementAndGet())
    }
}
