/*
 * Notification settings kept as int flags for news, customer, magazine, event and like
 * notifications, and every flag starts at 1 before Gson fills it.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class NotificationSettingModel : BaseModel() {
    //ニュースプッシュ通知設定
    @SerializedName("notification_news_flg")
    var notificationNewsFlg: Int = 1
    //カスタマープッシュ通知設定
    @SerializedName("notification_customer_flg")
    var notificationCustomerFlg: Int = 1
    //マガジン案内
    @SerializedName("magazine")
    var magazine: Int = 1
    //イベント通知設定
    @SerializedName("notification_event_flg")
    var notificationEventFlg: Int = 1
    //いいね通知設定
    @SerializedName("notification_nice_flg")
    var notificationNiceFlg: Int = 1
}
