/*
 * Reads and stores local push notification settings in Realm. The calendar setting is the row with
 * list id 1.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import javax.inject.Inject
import jp.co.welvelix.growsnap.db.model.LocalPushData

class LocalPushDao @Inject constructor(private val realm: Realm) {

    /**
     * The returned object is live and managed, not a copy. It is null when no row with
     * localPushListId 1 exists.
     */
    fun selectCalendarNotification(): LocalPushData? {
        return realm.where(LocalPushData::class.java)
                .equalTo(LocalPushData::localPushListId.name, 1)
                .findFirst()
    }

    fun insertOrUpdate(localPushData: LocalPushData) {
        realm.executeTransaction { r -> r.copyToRealmOrUpdate(localPushData) }
    }
}
