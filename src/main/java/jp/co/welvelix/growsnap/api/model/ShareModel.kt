/*
 * Describes one web share: its id, URL, expiration date, reaction value and growsnap id.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

import java.util.Date

class ShareModel : BaseModel(){
    @SerializedName("account_growsnap_web_id")
    var accountGrowsnapWebId: Int = -1
    @SerializedName("web_url")
    var webUrl: String =  ""
    /**
     * Date(0) is the Unix epoch and stays in place when the key is absent.
     */
    @SerializedName("web_expiration_date")
    var webExpirationDate: Date = Date(0)
    /**
     * The JSON key ni_reaction maps to this shorter property name.
     */
    @SerializedName("ni_reaction")
    var reaction: Int = -1
    @SerializedName("account_growsnap_id")
    var accountGrowsnapId: Int = -1
}
