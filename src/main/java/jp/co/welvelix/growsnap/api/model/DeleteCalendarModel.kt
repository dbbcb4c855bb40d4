/*
 * Holds the fields for deleting one family-calendar entry, with each camelCase property mapped to
 * a snake_case JSON key.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

/**
 * 家族カレンダー削除リクエストModel
 *
 * @property accountCalendarId 家族カレンダーID
 */
class DeleteCalendarModel : BaseModel() {
    /**
     * Defaults to -1 until the caller sets a real id.
     */
    @SerializedName("account_list_id")
    var accountListId = -1

    var hash = ""
    @SerializedName("account_calendar_id")
    var accountCalendarId = -1

}
