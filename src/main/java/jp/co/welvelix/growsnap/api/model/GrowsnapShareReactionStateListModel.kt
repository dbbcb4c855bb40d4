/*
 * Gson maps the response's "reaction" array into reaction state models, and an absent key leaves
 * the list null.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class GrowsnapShareReactionStateListModel : BaseModel() {

    // リアクション状態リスト
    @SerializedName("reaction")
    var growsnapShareReactionStateList: ArrayList<GrowsnapShareReactionStateModel>? = null

}
