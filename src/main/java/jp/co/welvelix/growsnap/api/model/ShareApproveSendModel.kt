/*
 * Share approval request carrying an account id, hash and temp id; it does not extend BaseModel.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class ShareApproveSendModel {


    @SerializedName("account_list_id")
    var accountListId: Int = -1

    /**
     * String ハッシュ値
     */
    var hash: String? = null
    @SerializedName("temp_id")
    var tempId: String? = ""
}
