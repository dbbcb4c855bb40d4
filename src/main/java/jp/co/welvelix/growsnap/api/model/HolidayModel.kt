/*
 * Gson reply for one holiday; holidayListId keeps -1 and day keeps its placeholder when the reply
 * omits them.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

/**
 * 祝日. day is "yyyy-MM-dd"; "0000-00-00" means no date.
 */
class HolidayModel : BaseModel() {
    @SerializedName("holiday_list_id")
    var holidayListId: Int = -1
    var day: String = "0000-00-00"
    var name: String? = null
    @SerializedName("delete_flg")
    var deleteFlg: Int = 0
}
