/*
 * Stores holiday rows in Realm. It reads only the rows not flagged as deleted, as detached copies,
 * and writes or wipes each row in its own transaction.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import javax.inject.Inject
import jp.co.welvelix.growsnap.db.model.HolidayData

class HolidayDao @Inject constructor(private val realm: Realm) {

    fun selectAll(): List<HolidayData>? {
        // Only rows whose deleteFlg is 0 are returned. Any other value hides the row from this
        // read.
        return realm.where(HolidayData::class.java).equalTo(HolidayData::deleteFlg.name, 0).findAll()?.map { s -> HolidayData.copyData(s)!! }
    }

    fun insertOrUpdate(data: HolidayData) {
        realm.executeTransaction { r -> r.copyToRealmOrUpdate(data) }
    }

    fun deleteAll() {
        realm.executeTransaction { r -> r.delete(HolidayData::class.java) }
    }
}
