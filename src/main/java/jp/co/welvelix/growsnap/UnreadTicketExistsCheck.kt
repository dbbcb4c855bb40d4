/*
 * A task run as a plain () -> Unit. It fetches the local push ticket list for the current account.
 * In the success callback, it stores whether an unread ticket exists and then shows or hides the
 * toolbar badge to match.
 */
package jp.co.welvelix.growsnap

import android.view.View
import android.widget.ImageView

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.utils.SharedPrefUtil

/**
 * 未読チケットの有無を取得し、マイページアイコンのバッジに反映する
 */
internal class UnreadTicketExistsCheck(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        // The id is read once and reused in the callback, so the flag is stored under the account
        // the request was made for.
        val accountListId = GrowsnapApplication.instance.user.accountListId
        // A null response counts as no unread tickets, as on my page.
        Api.getLocalPushTicketList(accountListId, GrowsnapApplication.instance.hash, successCallback = {
            val unread = it?.existsUnreadTicket ?: false
            SharedPrefUtil(activity).setExistsUnreadTicket(accountListId, unread)
            activity.findViewById<View>(R.id.mainPageToolbar).findViewById<ImageView>(R.id.toolbarBackImageBudge)
                    .visibility = if (unread) View.VISIBLE else View.GONE
        })
    }
}
