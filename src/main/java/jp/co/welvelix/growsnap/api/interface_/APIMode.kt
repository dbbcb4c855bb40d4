/*
 * Supplies the API path segment from a string resource, reading it again on every access.
 */
package jp.co.welvelix.growsnap.api.interface_

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.getStringFromResource

object APIMode {
    val mode: String
        get() {
            return getStringFromResource(R.string.apiMode)
        }
}
