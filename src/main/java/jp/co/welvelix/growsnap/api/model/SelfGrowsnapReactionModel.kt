/*
 * Holds reaction entries as a list of SelfGrowsnapReactionStateModel objects.
 */
package jp.co.welvelix.growsnap.api.model

class SelfGrowsnapReactionModel : BaseModel() {
    var reaction: ArrayList<SelfGrowsnapReactionStateModel>? = null
}
