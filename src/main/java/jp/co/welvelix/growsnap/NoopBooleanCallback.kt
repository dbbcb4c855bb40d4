/*
 * A Boolean callback that ignores its argument, for calls that need one.
 */
package jp.co.welvelix.growsnap

object NoopBooleanCallback : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        // No-op
    }
}
