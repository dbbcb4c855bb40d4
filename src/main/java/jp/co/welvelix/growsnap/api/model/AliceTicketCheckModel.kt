/*
 * Gson reply for the ticket check; both fields stay null when their keys are absent.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

/**
 * チケット確認結果: result 0 activatable, 1 already held (until expireDate), 2 not activatable.
 */
class AliceTicketCheckModel : BaseModel() {
    var result: Int? = null
    @SerializedName("expire_date")
    var expireDate: String? = null
}
