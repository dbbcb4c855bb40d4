/*
 * Callback run when a ticket is read on the page. It fetches the account's local-push ticket list
 * and stores whether any ticket is still unread.
 */
package jp.co.welvelix.growsnap.mypage

import android.webkit.WebView
import android.widget.ProgressBar

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.utils.SharedPrefUtil

internal class TicketReadListener (
        private val webView:WebView,
        private val activity: MyPageV2Activity,
        private val progressBar: ProgressBar): Function1<String?,Unit> {
    override fun invoke(ticketId: String?) {
        // The account comes from the application's current user, and the request carries the
        // application's hash.
        val accountListId = GrowsnapApplication.instance.user.accountListId
        // A null response counts as no unread tickets. The flag is stored per accountListId in
        // shared preferences.
        Api.getLocalPushTicketList(accountListId, GrowsnapApplication.instance.hash, successCallback = {
            val unread = it?.existsUnreadTicket ?: false
            SharedPrefUtil(activity).setExistsUnreadTicket(accountListId, unread)

        })
    }
}
