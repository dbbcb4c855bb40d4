/*
 * Request body for sending a reaction to a shared GROWSNAP item, identified by share hash, account
 * and GROWSNAP ID.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

/**
 * Both IDs default to -1 until set.
 */
class GrowsnapShareSendReactionModel : BaseModel() {

    //シェアハッシュ
    var hash: String? = null
    //リアクションステータス
    @SerializedName("reaction_status")
    var reactionStatus: Boolean = false
    //リアクション種別
    @SerializedName("reaction_type")
    var reactionType: Int? = null
    //アカウントID
    @SerializedName("account_list_id")
    var accountListId: Int = -1
    //GROWSNAP ID
    @SerializedName("account_growsnap_id")
    var accountGrowsnapId: Int = -1

}
