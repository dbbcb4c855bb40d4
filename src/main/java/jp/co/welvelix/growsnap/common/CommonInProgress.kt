/*
 * Shared process-wide state: one pending Deferred request and a theme id defaulting to -1.
 */
package jp.co.welvelix.growsnap.common

import kotlinx.coroutines.Deferred

class CommonInProgress {
    companion object {
        var deferredRequest: Deferred<Unit>? = null
        var gsCreateThemeId: Int = -1
    }
}
