/*
 * Passes log messages and exceptions through a single shared object.
 */
package jp.co.welvelix.growsnap.common

object Log {

    private const val LOG = "growsnap"

    fun log(message: String?) {
    }

    fun log(e: Throwable) {
    }
}
