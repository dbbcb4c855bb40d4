/*
 * Reads and writes the photo rows attached to a growsnap list in Realm. Reads return detached
 * copies, and favorite flags are changed inside their own transaction. The insert and the
 * non-transactional delete call Realm writes directly, so the caller must already have a write
 * transaction open.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import javax.inject.Inject
import jp.co.welvelix.growsnap.db.model.GrowsnapListPhotoData

class GrowsnapListPhotoDao @Inject constructor(private val realm: Realm) {

    fun selectByGrowsnapId(accountGrowsnapId: Int): List<GrowsnapListPhotoData>? {
        // Each managed result is passed through copyData, so the returned objects can be changed
        // or kept without touching the stored rows.
        return realm.where(GrowsnapListPhotoData::class.java).equalTo(GrowsnapListPhotoData::accountGrowsnapId.name, accountGrowsnapId).findAll()?.map { s -> GrowsnapListPhotoData.copyData(s)!! }
    }

    fun updateFavoriteFlg(accountGrowsnapId: Int?, photoFile: String?, photoFavoriteFlg: Int?) {
        // A photo is found by its list id and file name together. If no row matches, the
        // transaction commits with no change.
        realm.executeTransaction { r ->
            r.where(GrowsnapListPhotoData::class.java)
                    .equalTo(GrowsnapListPhotoData::accountGrowsnapId.name, accountGrowsnapId)
                    .equalTo(GrowsnapListPhotoData::photoFile.name, photoFile)
                    .findFirst()?.let { it.photoFavoriteFlg = photoFavoriteFlg }
        }
    }

    /**
     * Call this only inside an open write transaction, because copyToRealm is a Realm write. An
     * empty lookup result gives any() == false, so the first photo of a list is inserted.
     */
    fun isnertOrUpdateNoTransaction(growsnapListPhotoData: GrowsnapListPhotoData) {
        // Only inserts when the list exists and holds no matching photo
        if (selectByGrowsnapId(growsnapListPhotoData.accountGrowsnapId)?.any {
                    growsnapListPhotoData.photoFile == it.photoFile &&
                            growsnapListPhotoData.accountGrowsnapId == it.accountGrowsnapId
                } == false) {
            realm.copyToRealm(growsnapListPhotoData)
        }
    }

    /**
     * When transaction is false, the delete runs in the caller's transaction. Realm rejects that
     * delete if no transaction is open.
     */
    fun deleteAll(transaction: Boolean = true) {
        if (transaction) {
            realm.executeTransaction { r -> r.delete(GrowsnapListPhotoData::class.java) }
        } else {
            realm.delete(GrowsnapListPhotoData::class.java)
        }
    }

}
