/*
 * Holds the fields for deleting one shared-calendar entry, with each camelCase property mapped to
 * a snake_case JSON key.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

/**
 * 共通カレンダー削除リクエストModel
 *
 * @property calendarListId 共通カレンダーID
 */
class DeleteCommonCalendarModel : BaseModel() {
    @SerializedName("account_list_id")
    var accountListId = -1
    var hash = ""
    /**
     * Uses calendar_list_id, not the account_calendar_id used by DeleteCalendarModel.
     */
    @SerializedName("calendar_list_id")
    var calendarListId = -1

}
