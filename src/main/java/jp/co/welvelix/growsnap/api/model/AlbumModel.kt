/*
 * Gson maps the snake_case keys onto these fields through SerializedName, and any field missing
 * from the reply stays null.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

/**
 * アルバムクーポン. expireDate is "yyyy-MM-dd HH:mm:ss"; the ticket id comes as a string.
 */
class AlbumModel : BaseModel() {
    @SerializedName("album_ticket_list_id")
    var albumTicketListId: String? = null
    var title: String? = null
    var description: String? = null
    var contents: String? = null
    @SerializedName("expire_date")
    var expireDate: String? = null
}
