/*
 * Ticket list response holding the tickets, the unread and refresh flags and a share count, each
 * keeping its default when its key is absent.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class LocalPushTicketListModel : BaseModel() {

    @SerializedName("local_push_ticket_list")
    var localPushTicketList:List<LocalPushTicketModel>? =null
    @SerializedName("exists_unread_ticket")
    var existsUnreadTicket:Boolean = false
    @SerializedName("require_refresh")
    var requireRefresh:Boolean = false
    @SerializedName("share_count")
    var shareCount:Int = 0
}
