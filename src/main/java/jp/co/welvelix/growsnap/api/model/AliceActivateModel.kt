/*
 * Response wrapper whose result key holds the ticket outcome flags. It is null when that key is
 * missing.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class AliceActivateModel : BaseModel() {
    @SerializedName("result")
    var result: AliceTicketResultData? = null
}
