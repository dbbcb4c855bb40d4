/*
 * A single calendar entry as sent by the API. Snake_case keys map onto typed properties, and the
 * defaults fill any field the JSON leaves out.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class CalendarModel : BaseModel() {
    @SerializedName("account_calendar_id")
    var accountCalendarId: Int = -1
    @SerializedName("account_list_id")
    var accountListId: Int = -1
    @SerializedName("update_date")
    var updateDate: String = ""
    var name: String = ""
    /**
     * The default date string is all zeros, so code reading it must not assume a real date.
     */
    @SerializedName("start_date")
    var startDate: String = "0000-00-00"
    @SerializedName("finish_date")
    var finishDate: String = "0000-00-00"
    /**
     * This tag id is a String, while the other ids here are Int.
     */
    @SerializedName("account_tag_id")
    var accountTagId: String = ""
    @SerializedName("ni_thumb_url")
    var niThumbUrl: String = ""
    @SerializedName("ni_person_lang")
    var niPersonLang: String = ""
    @SerializedName("account_growsnap_id")
    var accountGrowsnapId: Int = 0
    @SerializedName("calendar_list_id")
    var calendarListId: Int = 0
    @SerializedName("design_categories_id")
    var designCategoriesId: Int = 0
    /**
     * Both flags are Int values, so callers compare numbers rather than booleans.
     */
    @SerializedName("recommend_flg")
    var recommendFlg: Int = 0
    @SerializedName("delete_flg")
    var deleteFlg: Int = 0
}
