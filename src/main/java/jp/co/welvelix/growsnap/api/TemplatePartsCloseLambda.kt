/*
 * Runs the original request's closeCallback, if set, via its TemplatePartsCallback.
 */
package jp.co.welvelix.growsnap.api

internal class TemplatePartsCloseLambda(private val callback: TemplatePartsCallback)  : () -> Unit {
    override fun invoke() {
        callback.request.closeCallback?.invoke()
    }
}
