/*
 * Gson reply for a print coupon; the id is a nullable Int, and every field stays null when absent.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

/**
 * フォトプリントクーポン
 */
class PhotoPrintModel : BaseModel() {
    @SerializedName("free_print_list_id")
    var freePrintListId: Int? = null
    var title: String? = null
    var description: String? = null
    var contents: String? = null
}
