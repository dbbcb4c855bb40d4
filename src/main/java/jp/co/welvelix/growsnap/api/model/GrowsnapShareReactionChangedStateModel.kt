/*
 * reaction stays null when the reply has no reaction key.
 */
package jp.co.welvelix.growsnap.api.model

/**
 * リアクション送信結果: the reaction state of every type after the change.
 */
class GrowsnapShareReactionChangedStateModel : BaseModel() {
    var reaction: ArrayList<GrowsnapShareReactionStateModel>? = null
}
