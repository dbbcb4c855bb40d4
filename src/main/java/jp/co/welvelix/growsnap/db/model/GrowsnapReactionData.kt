/*
 * Realm record of one reaction's type and on/off status for a growsnap entry in an account list,
 * filled from a share reaction state model.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import jp.co.welvelix.growsnap.api.model.GrowsnapShareReactionStateModel

open class GrowsnapReactionData() : RealmObject() {

    /**
     * Both ids stay -1 unless the secondary constructor sets them.
     */
    var accountGrowsnapId : Int = -1
    var accountListId : Int = -1
    /**
     * Copied as-is from the model, so it may be null or a value outside the constants below.
     */
    var reactionType: Int? = null
    var reactionStatus: Boolean = false

    companion object {
        // リアクションタイプ
        const val REACTION_TYPE_UKERU = 1
        const val REACTION_TYPE_KAWAII = 2
        const val REACTION_TYPE_ODOROKI = 3
        const val REACTION_TYPE_KANDOU = 4
        const val REACTION_TYPE_NAGOMI = 5
    }

    constructor(accountListId: Int, accountGrowsnapId: Int, model: GrowsnapShareReactionStateModel): this() {
        this.accountGrowsnapId = accountGrowsnapId
        this.accountListId = accountListId
        this.reactionType = model.reactionType
        this.reactionStatus = model.reactionStatus
    }
}
