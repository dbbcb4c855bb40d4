/*
 * Invitation response holding an expiration date string and a temporary ID, both null when not
 * returned.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class MakeShareResponseModel : BaseModel() {

    //有効期限
    @SerializedName("expiration_date")
    var expirationDate: String? = null

    //テンポラリID
    @SerializedName("temp_id")
    var tempId: String? = null

}
