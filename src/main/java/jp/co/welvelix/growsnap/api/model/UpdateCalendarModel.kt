/*
 * Carries the fields of a calendar update. Gson maps the snake_case JSON keys onto the camelCase
 * properties through @SerializedName, while name and hash keep their own names as keys.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

/**
 * Unset IDs default to -1, but calendarListId defaults to 0. With Gson's default settings, the
 * nullable fields are left out of the JSON while null, and accountTagId becomes a JSON array.
 */
class UpdateCalendarModel : BaseModel() {

    // カレンダーID
    @SerializedName( "account_calendar_id" )
    var accountCalendarId:         Int = -1
    // カレンダー名
    var name:                      String = ""
    // ハッシュ値
    var hash:                      String = ""
    // アカウントリストID
    @SerializedName( "account_list_id" )
    var accountListId:             Int = -1
    // アカウントグローススナップID
    @SerializedName( "account_growsnap_id" )
    var accountGrowsnapId:         Int? = null
    // カレンダー開始日
    @SerializedName( "start_date" )
    var startDate:                 String? = null
    // カレンダー終了日
    @SerializedName( "finish_date" )
    var finishDate:                String? = null
    // カレンダータグID
    @SerializedName( "account_tag_id" )
    var accountTagId:              List<Int>? = null
    // カレンダーリストID
    @SerializedName( "calendar_list_id" )
    var calendarListId:            Int = 0
    // デザインカテゴリID
    @SerializedName( "design_categories_id" )
    var designCategoriesId:        Int? = null
}
