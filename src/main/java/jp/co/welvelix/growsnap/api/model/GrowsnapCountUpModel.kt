/*
 * Holds the account id and hash for a growsnap count-up request.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

//グロースナップのカウントアップリクエストModel
class GrowsnapCountUpModel : BaseModel() {
    @SerializedName("account_list_id")
    var accountListId = -1
    var hash = ""
}
