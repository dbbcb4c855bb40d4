/*
 * Wraps the list found under the JSON key growsnap_share_account_list. The list stays null when
 * that key is absent.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class GrowsnapShareAccountListModel : BaseModel() {

    @SerializedName("growsnap_share_account_list")
    var growsnapShareAccountList: ArrayList<GrowsnapShareAccountModel>? = null

}
