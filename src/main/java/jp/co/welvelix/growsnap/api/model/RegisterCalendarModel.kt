/*
 * Calendar registration payload holding the account, a name, tag ids, and start and finish date
 * strings.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class RegisterCalendarModel: BaseModel() {
    @SerializedName("account_list_id")
    var accountListId: Int = -1
    var hash: String = ""
    var name: String = ""
    @SerializedName("account_tag_id")
    var accountTagId: List<Int>? = null
    @SerializedName("start_date")
    var startDate: String? = null
    @SerializedName("finish_date")
    var finishDate: String? = null
    /**
     * Stays -1 unless set, while calendarListId starts at 0.
     */
    @SerializedName("account_calendar_id")
    var accountCalendarId: Int = -1
    @SerializedName("calendar_list_id")
    var calendarListId: Int = 0
}
