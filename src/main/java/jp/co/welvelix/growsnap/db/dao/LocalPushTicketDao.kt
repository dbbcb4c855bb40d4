/*
 * Reads and writes LocalPushTicketData rows in the injected Realm, filtered by accountListId and a
 * notificationDate window. Reads return live Realm objects and results, and each write runs in its
 * own transaction.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import jp.co.welvelix.growsnap.db.model.LocalPushTicketData
import java.util.Date
import javax.inject.Inject

class LocalPushTicketDao @Inject constructor(
        private val realm: Realm
) {

    /**
     * Returns the earliest ticket in the window, because the results are sorted ascending by
     * notificationDate before findFirst. Both ends of between are inclusive, so a ticket at
     * exactly finishDate still counts. Returns null when nothing matches.
     */
    fun selectFirstByNotificationDate(
            accountListId: Int,
            startDate: Date,
            finishDate: Date
    ): LocalPushTicketData? {
        return realm.where(LocalPushTicketData::class.java)
                .equalTo("accountListId", accountListId)
                .between("notificationDate", startDate, finishDate)
                .sort("notificationDate")
                .findFirst()
    }

    /**
     * The results are unsorted, and the RealmResults is returned directly as the MutableList.
     */
    fun selectByNotificationDate(
            accountListId: Int,
            startDate: Date,
            finishDate: Date
    ): MutableList<LocalPushTicketData> {
        return realm.where(LocalPushTicketData::class.java)
                .equalTo("accountListId", accountListId)
                .between("notificationDate", startDate, finishDate)
                .findAll()
    }

    fun insertOrUpdate(
            localPushTicketData: LocalPushTicketData
    ) {
        realm.executeTransaction { it.copyToRealmOrUpdate(localPushTicketData) }
    }

    /**
     * Removes the tickets of every account, not only those of one accountListId.
     */
    fun deleteAll() {
        realm.executeTransaction { it.delete(LocalPushTicketData::class.java) }
    }

}
