/*
 * One reaction entry: a nullable type, its name list, and separate counts for reactions and web
 * reactions, both zero by default.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class SelfGrowsnapReactionStateModel : BaseModel() {
    @SerializedName("reaction_type")
    var reactionType: Int? = null
    @SerializedName("reaction_name_list")
    var reactionNameList: ArrayList<String>? = null
    @SerializedName("reaction_count")
    var reactionCount: Int = 0
    @SerializedName("web_reaction_count")
    var webReactionCount: Int = 0
}
