/*
 * Looks up a name via getCloudImage with the request's context and passes the returned file to
 * callback.
 */
package jp.co.welvelix.growsnap.common

import java.io.File

internal class StampResolver(val coroutine: CreateGsCoroutine) : (String, (File?) -> Unit) -> Unit {
    override fun invoke(filename: String, callback: (File?) -> Unit) {
        val file = getCloudImage(coroutine.request.context, filename)
        callback.invoke(file)
    }
}
