/*
 * Gson-mapped share payload with the inviting account, the target GROWSNAP ID and the recipient
 * account IDs.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class GrowsnapShareModel {
    var hash: String? = null

    //アカウント（招待元)
    @SerializedName("account_list_id")
    var accountListId: Int = -1

    //対象GROWSNAP ID
    @SerializedName("account_growsnap_id")
    var accountGrowsnapId: Int = -1

    //共有先アカウントIDリスト
    @SerializedName("share_account_list_id_list")
    var shareAccountListIdList: ArrayList<Int> = ArrayList()
}
