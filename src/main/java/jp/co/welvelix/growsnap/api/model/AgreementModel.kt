/*
 * Request body carrying an account id and hash, which default to -1 and an empty string.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class AgreementModel : BaseModel() {
    @SerializedName("account_list_id")
    var accountListId: Int = -1
    var hash: String = ""
}
