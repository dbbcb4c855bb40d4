/*
 * Request body holding an account id and a shopcode. Both stay null until assigned.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class AliceTicketRequestModel : BaseModel() {
    @SerializedName("account_list_id")
    var accountListId: Int? = null
    var shopcode: String? = null
}
