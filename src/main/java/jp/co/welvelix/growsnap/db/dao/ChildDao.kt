/*
 * Reads and writes child rows in Realm through the injected instance and converts each query hit
 * with ChildData.copyData; unlike the calendar reads, no query here filters on a delete flag, and
 * each write runs in its own transaction.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import jp.co.welvelix.growsnap.db.model.ChildData
import javax.inject.Inject

class ChildDao @Inject constructor(
    private val realm: Realm
) {

    /**
     * Returns null when no row has this accountChildrenId.
     */
    fun select(accountChildrenId: Int): ChildData? {
        val data = realm
                .where(ChildData::class.java)
                .equalTo("accountChildrenId", accountChildrenId)
                .findFirst()

        return if (data != null) {
            ChildData.copyData(data)
        } else {
            null
        }
    }

    /**
     * Lists every child row of one account in Realm's result order.
     */
    fun selectAll(accountListId: Int): List<ChildData>? {
        val results = realm
                .where(ChildData::class.java)
                .equalTo("accountListId", accountListId)
                .findAll()

        if (results != null) {
            val ret = ArrayList<ChildData>()
            for (result in results) {
                ret.add(ChildData.copyData(result))
            }
            return ret
        } else {
            return null
        }
    }

    fun insertOrUpdate(data: ChildData) {
        realm.executeTransaction { it.copyToRealmOrUpdate(data) }
    }

    /**
     * Removes the row with this id inside a transaction, and an unknown id does nothing.
     */
    fun delete(accountChildrenId: Int) {
        realm.executeTransaction {
            val data = realm.where(ChildData::class.java).equalTo("accountChildrenId", accountChildrenId).findFirst()
            data?.deleteFromRealm()
        }
    }

    /**
     * Removes the child rows of every account.
     */
    fun deleteAll() {
        realm.executeTransaction { it.delete(ChildData::class.java) }
    }
}
