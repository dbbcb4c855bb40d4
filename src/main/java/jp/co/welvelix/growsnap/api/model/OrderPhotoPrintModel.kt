/*
 * Holds the print counts for a photo print order. Gson maps the snake_case keys, and each count
 * stays -1 when its key is absent.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class OrderPhotoPrintModel : BaseModel() {
    @SerializedName("free_print_list_id")
    var freePrintListId: String? =  null
    @SerializedName("growsnap_count")
    var growsnapCount: Int = -1
    @SerializedName("growsnap_count_today")
    var growsnapCountToday: Int =  -1
    @SerializedName("used_count")
    var usedCount: Int =  -1
}
