/*
 * Keeps one reaction row per growsnap, list and reaction type. The insertOrUpdate method either
 * creates that row or overwrites only its status, and each write opens its own transaction. Unlike
 * most of these data access classes, select returns live Realm results rather than copies.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import javax.inject.Inject
import jp.co.welvelix.growsnap.db.model.GrowsnapReactionData

class GrowsnapReactionDao @Inject constructor(private val realm: Realm) {

    /**
     * The results stay live and bound to this Realm instance and its thread. They reflect later
     * writes and become unusable once the Realm is closed.
     */
    fun select(accountGrowsnapId: Int, accountListId: Int): List<GrowsnapReactionData> {
        return realm.where(GrowsnapReactionData::class.java)
                .equalTo(GrowsnapReactionData::accountGrowsnapId.name, accountGrowsnapId)
                .equalTo(GrowsnapReactionData::accountListId.name, accountListId).findAll()
    }

    /**
     * The key is growsnap id, list id and reaction type. On a match, only reactionStatus is copied
     * over and all other fields of the stored row are left unchanged.
     */
    fun insertOrUpdate(growsnapReactionData: GrowsnapReactionData) {
        realm.executeTransaction { r ->
            val data = r.where(GrowsnapReactionData::class.java)
                    .equalTo(GrowsnapReactionData::accountGrowsnapId.name, growsnapReactionData.accountGrowsnapId)
                    .equalTo(GrowsnapReactionData::accountListId.name, growsnapReactionData.accountListId)
                    .equalTo(GrowsnapReactionData::reactionType.name, growsnapReactionData.reactionType)
                    .findFirst()
            if (data == null) {
                r.copyToRealm(growsnapReactionData)
            } else {
                data.reactionStatus = growsnapReactionData.reactionStatus
            }
        }
    }

    /**
     * findFirst picks one row for the growsnap and list pair. If rows for several reaction types
     * exist, one is deleted and the rest remain.
     */
    fun delete(accountGrowsnapId: Int, accountListId: Int) {
        realm.executeTransaction { r ->
            val data = realm.where(GrowsnapReactionData::class.java)
                    .equalTo(GrowsnapReactionData::accountGrowsnapId.name, accountGrowsnapId)
                    .equalTo(GrowsnapReactionData::accountListId.name, accountListId)
                    .findFirst()
            if (data != null) {
                data.deleteFromRealm()
            }
        }
    }
    fun deleteAll() {
        realm.executeTransaction { r -> r.delete(GrowsnapReactionData::class.java) }
    }
}
