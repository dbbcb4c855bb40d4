/*
 * Middle step of the tag-delete chain. parent is public so that TagDeleteCalendarRefreshCallback
 * can reach the listener's WebView through it.
 */
package jp.co.welvelix.growsnap.mypage

import jp.co.welvelix.growsnap.common.GrowsnapApplication

internal class TagDeleteGrowsnapRefreshCallback (
        val parent: TagDeleteReloadListener
): Function1<Boolean, Unit> {
    override fun invoke(result: Boolean) {
        // Runs after the Growsnap list refresh whatever its result; skipped when there is no
        // service.
        GrowsnapApplication.instance.growsnapService?.setCalendarList(TagDeleteCalendarRefreshCallback(this))
    }
}
