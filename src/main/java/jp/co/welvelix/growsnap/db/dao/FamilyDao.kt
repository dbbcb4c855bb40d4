/*
 * Stores and reads FamilyData rows in the injected Realm, looked up by familyListId or grouped by
 * accountListId, with each write in its own transaction and returned rows passed through
 * FamilyData.copyData.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import io.realm.kotlin.where
import java.util.ArrayList
import javax.inject.Inject
import jp.co.welvelix.growsnap.db.model.FamilyData

class FamilyDao @Inject constructor(private val realm: Realm) {

    fun select(familyListId: Int): FamilyData? {
        val data = realm.where<FamilyData>()
                .equalTo("familyListId", familyListId)
                .findFirst()
        return if (data != null) {
            FamilyData.copyData(data)
        } else {
            null
        }
    }

    /**
     * All rows of the account in a new list, empty when it has none.
     */
    fun selectAll(accountListId: Int): List<FamilyData>? {
        val results = realm.where<FamilyData>()
                .equalTo("accountListId", accountListId)
                .findAll()
        return if (results != null) {
            val dataList = ArrayList<FamilyData>()
            for (data in results) {
                dataList.add(FamilyData.copyData(data))
            }
            dataList
        } else {
            null
        }
    }

    fun insertOrUpdate(familyData: FamilyData) {
        realm.executeTransaction {
            it.copyToRealmOrUpdate(familyData)
        }
    }

    /**
     * Deletes the first row with this id; an unknown id changes nothing.
     */
    fun delete(familyListId: Int) {
        realm.executeTransaction {
            val data = realm.where<FamilyData>()
                    .equalTo("familyListId", familyListId)
                    .findFirst()

            if (data != null) {
                data.deleteFromRealm()
            }
        }
    }

    /**
     * Removes every FamilyData row, across all accounts.
     */
    fun deleteAll() {
        realm.executeTransaction{
            it.delete(FamilyData::class.java)
        }
    }
}
