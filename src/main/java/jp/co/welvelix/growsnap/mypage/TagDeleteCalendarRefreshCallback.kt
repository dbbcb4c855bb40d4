/*
 * Last step of the tag-delete chain; it reaches the WebView through the Growsnap-refresh callback
 * and its parent listener.
 */
package jp.co.welvelix.growsnap.mypage

internal class TagDeleteCalendarRefreshCallback (
        private val parent: TagDeleteGrowsnapRefreshCallback
): Function1<Boolean, Unit> {
    override fun invoke(result: Boolean) {
        // Reloads the page whether or not the calendar refresh succeeded.
        parent.parent.webView.reload()
    }
}
