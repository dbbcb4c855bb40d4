/*
 * Gson reply for one local push, with SerializedName mapping the snake_case keys.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

/**
 * ローカルプッシュ. Dates are kept as raw strings.
 */
class LocalPushModel : BaseModel() {
    @SerializedName("local_push_list_id")
    var localPushListId: Int = -1
    @SerializedName("register_date")
    var registerDate: String? = null
    @SerializedName("update_date")
    var updateDate: String? = null
    @SerializedName("delete_date")
    var deleteDate: String? = null
    var title: String? = null
    var summary: String? = null
    /**
     * Decoded as a Boolean, so the JSON must carry true or false here; a number fails to parse.
     */
    @SerializedName("delete_flg")
    var deleteFlg: Boolean = false
}
