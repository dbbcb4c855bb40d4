/*
 * Ignores the status model, even null, and calls the optional callback with no arguments.
 */
package jp.co.welvelix.growsnap.service

import jp.co.welvelix.growsnap.api.model.StatusCodeModel

class SendSnsTokenCallback(private val callback:(() -> Unit)?) : Function1<StatusCodeModel?,Unit> {
    override fun invoke(model: StatusCodeModel?) {
        if(callback != null)
            callback.invoke()
    }
}
