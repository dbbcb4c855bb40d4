/*
 * Notification settings payload which, unlike most of these models, does not extend BaseModel.
 * Every int field, the account id included, starts at 1, so any flag left unset serializes as 1.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class PostNotificationSettingModel {
    var hash: String? = null
    @SerializedName("account_list_id")
    var accountListId: Int =  1
    @SerializedName("magazine")
    var magazine: Int =  1
    @SerializedName("notification_customer_flg")
    var notificationCustomerFlg: Int =  1
    @SerializedName("notification_news_flg")
    var  notificationNewsFlg: Int =  1
    @SerializedName("notification_event_flg")
    var notificationEventFlg: Int =  1
    @SerializedName("notification_nice_flg")
    var notificationNiceFlg: Int =  1

}
