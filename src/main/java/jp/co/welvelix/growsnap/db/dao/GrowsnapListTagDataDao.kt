/*
 * Looks up and stores the tag rows that link tags to growsnap lists in Realm, always handing out
 * detached copies. Lookups can be by tag id alone, by tag plus growsnap id, or as a sorted list
 * per growsnap. That sorted list is also the duplicate check for inserts. Write methods expect an
 * outer transaction unless deleteAll runs with its default.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import io.realm.Sort
import javax.inject.Inject
import jp.co.welvelix.growsnap.db.model.GrowsnapListTagData

class GrowsnapListTagDataDao @Inject constructor(private val realm: Realm) {
    /**
     * This matches on accountTagId only, so if several growsnaps share the tag, whichever row
     * Realm finds first is returned.
     */
    fun select(accountTagId: Int): GrowsnapListTagData? {
        return realm.where(GrowsnapListTagData::class.java).equalTo(GrowsnapListTagData::accountTagId.name, accountTagId)
                .findFirst()?.let { GrowsnapListTagData.copyData(it)!! }
    }

    fun selectTagWithGrowsnapId(accountGrowsnapId: Int, accountTagId: Int): GrowsnapListTagData? {
        return realm.where(GrowsnapListTagData::class.java).equalTo(GrowsnapListTagData::accountTagId.name, accountTagId)
                .equalTo(GrowsnapListTagData::accountGrowsnapId.name, accountGrowsnapId)
                .findFirst()?.let { GrowsnapListTagData.copyData(it)!! }
    }

    fun selectByGrowsnapId(accountGrowsnapId: Int): List<GrowsnapListTagData>? {
        // The rows are sorted by type and then by accountTagId, both ascending. For example, (type
        // 1, tag 5), (type 0, tag 9) and (type 0, tag 2) come out as tag 2, tag 9, tag 5.
        return realm.where(GrowsnapListTagData::class.java).equalTo(GrowsnapListTagData::accountGrowsnapId.name, accountGrowsnapId).findAll()
                .sort(arrayOf(GrowsnapListTagData::type.name, GrowsnapListTagData::accountTagId.name), arrayOf(Sort.ASCENDING, Sort.ASCENDING))?.map { s -> GrowsnapListTagData.copyData(s)!! }
    }

    /**
     * A tag counts as present only when the growsnap, list and tag ids all match. The same tag
     * under another accountListId is still inserted. copyToRealm needs an open write transaction.
     */
    fun insertOrUpdateNoTransaction(growsnapListTagData: GrowsnapListTagData) {
        val growsnapTagList = selectByGrowsnapId(growsnapListTagData.accountGrowsnapId)
        // Only inserts when the list exists and holds no matching tag
        if (growsnapTagList?.any { growsnapListTagData.accountGrowsnapId == it.accountGrowsnapId
                        && growsnapListTagData.accountListId == it.accountListId
                        && growsnapListTagData.accountTagId == it.accountTagId } == false) {
            realm.copyToRealm(growsnapListTagData)
        }
    }

    fun deleteAll(transaction: Boolean = true) {
        if (transaction) {
            realm.executeTransaction { r -> r.delete(GrowsnapListTagData::class.java) }
        } else {
            realm.delete(GrowsnapListTagData::class.java)
        }
    }
}
