/*
 * Request body for ticket activation. Gson maps each snake_case JSON key onto its camel-case
 * property, while hash keeps its own name.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class ActivateAliceTicketRequestModel : BaseModel() {
    @SerializedName("account_list_id")
    var accountListId: Int? = null
    @SerializedName("cd_tenpo")
    var cdTenpo: String? = null
    /**
     * Unset properties stay null, and by default Gson leaves null fields out of the JSON.
     */
    var hash: String? = null
    @SerializedName("no_toiawase")
    var noToiawase: String? = null
    @SerializedName("ym_satuei")
    var ymSatuei: String? = null
}
