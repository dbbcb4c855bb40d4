/*
 * Runs the close callback of the request behind a GrowsnapPartsResponseCallback, reading it when
 * invoked. If that callback is null, nothing happens.
 */
package jp.co.welvelix.growsnap.api

class GrowsnapPartsCloseLambda: () -> Unit {
    private var callback: GrowsnapPartsResponseCallback

    constructor(callback: GrowsnapPartsResponseCallback) {
        this.callback = callback
    }

    override fun invoke() {
        callback.request.closeCallback?.invoke()
    }
}
