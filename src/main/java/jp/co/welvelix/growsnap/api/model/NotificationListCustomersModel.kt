/*
 * Gson reply for one customer notice, with the same fields as NotificationListNewsModel except the
 * id key. Ids default to -1, the detail flag to 0 and type to 1 when the reply omits them.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

/**
 * お客様へのお知らせ. Dates are "yyyy-MM-dd" strings.
 */
class NotificationListCustomersModel : BaseModel() {
    @SerializedName("notification_customer_list_id")
    var notificationCustomerListId: Int = -1
    @SerializedName("update_date")
    var updateDate: String? = null
    @SerializedName("start_date")
    var startDate: String? = null
    @SerializedName("expiration_date")
    var expirationDate: String? = null
    @SerializedName("limit_date")
    var limitDate: String? = null
    @SerializedName("notification_category_id")
    var notificationCategoryId: Int? = null
    @SerializedName("category_name")
    var categoryName: String? = null
    var title: String? = null
    var summary: String? = null
    var notes: String? = null
    @SerializedName("detail_title")
    var detailTitle: String? = null
    var body: String? = null
    var icon: String? = null
    var image: String? = null
    /**
     * An Int flag, which stays 0 when the key is absent.
     */
    @SerializedName("notification_detail_flg")
    var notificationDetailFlg: Int = 0
    @SerializedName("account_growsnap_id")
    var accountGrowsnapId: Int = -1
    var type: Int = 1
}
