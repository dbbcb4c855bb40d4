/*
 * Describes one calendar product order, with ids defaulting to -1. The thumbnail, order limit and
 * register date are kept as nullable strings, exactly as the JSON carries them.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class ProductCalendarModel: BaseModel() {
    @SerializedName("order_list_id")
    var orderListId: Int = -1
    @SerializedName("account_growsnap_id")
    var accountGrowsnapId: Int = -1
    @SerializedName("gs_thumbnail")
    var gsThumbnail: String? = null
    @SerializedName("calendar_order_limit")
    var calendarOrderLimit: String? = null
    @SerializedName("register_date")
    var registerDate: String? = null
    @SerializedName("ni_order_gs_thumb")
    var niOrderGsThumb: String? = null
}
