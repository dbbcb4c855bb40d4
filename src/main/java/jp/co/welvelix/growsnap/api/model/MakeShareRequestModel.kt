/*
 * Invitation request holding the share hash plus the inviting account ID, which defaults to -1.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class MakeShareRequestModel : BaseModel() {
    //招待用ハッシュ
    var hash: String? = null
    //アカウントID（招待元)
    @SerializedName("account_list_id")
    var accountListId: Int = -1
}
