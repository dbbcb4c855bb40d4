/*
 * Parceler-annotated reaction state holding whether a reaction is set and its optional type,
 * mapped by Gson from snake_case keys.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

import org.parceler.Parcel

@Parcel
class GrowsnapShareReactionStateModel : BaseModel() {
    //リアクションステータス
    @SerializedName("reaction_status")
    var reactionStatus: Boolean = false

    //リアクション種別
    @SerializedName("reaction_type")
    var reactionType: Int? = null
}
