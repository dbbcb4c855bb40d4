/*
 * File callback that does nothing, passed where no result matters.
 */
package jp.co.welvelix.growsnap.common

import java.io.File

internal object NoOpFileCallback : (File?) -> Unit{
    override fun invoke(file: File?) {
    }
}
