/*
 * Request body for leaving. It extends BaseModel, so the code, message and status fields are
 * serialised as well whenever they are set.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

/**
 * 退会リクエスト
 */
class UnregisterModel : BaseModel() {
    @SerializedName("account_list_id")
    var accountListId: Int = -1
    var hash: String = ""
    var email: String = ""
    @SerializedName("user_id")
    var userId: String = ""
}
