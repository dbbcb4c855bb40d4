/*
 * Response with two growsnap lists, one for the account's own growsnaps and one for shared ones.
 * Either is null if its key is missing.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class AllGrowsnapListModel : BaseModel() {
    @SerializedName("account_growsnap_list")
    var accountGrowsnapList: List<GrowsnapModel>? = null
    @SerializedName("share_growsnap_list")
    var shareGrowsnapList: List<GrowsnapModel>? = null
}
