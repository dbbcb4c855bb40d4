/*
 * Forwards the parameter map and callback unchanged to getGsText, supplying the request's context;
 * the stream arrives through that callback.
 */
package jp.co.welvelix.growsnap.common

import java.io.InputStream

internal class TextResolver(val coroutine: CreateGsCoroutine) : (Map<String, String>, (InputStream?) -> Unit) -> Unit {
    override fun invoke(paramters: Map<String, String>, callback: (InputStream?) -> Unit) {
        getGsText(coroutine.request.context, paramters, callback)
    }
}
