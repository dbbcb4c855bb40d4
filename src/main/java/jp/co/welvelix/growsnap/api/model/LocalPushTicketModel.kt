/*
 * One local push ticket with title, summary, display time and expiry kept as strings, and
 * accountTicketId defaulting to -1.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class LocalPushTicketModel : BaseModel() {
    //　タイトル
    var title: String? = null
    //　サマリ
    var summary: String? = null
    //　表示日時
    @SerializedName("notification_date")
    var notificationDate: String? = null
    //　アカウント通知ID
    @SerializedName("account_ticket_id")
    var accountTicketId: Int=-1
    //　有効期限
    @SerializedName("expire_date")
    var expireDate:String? = null
}
