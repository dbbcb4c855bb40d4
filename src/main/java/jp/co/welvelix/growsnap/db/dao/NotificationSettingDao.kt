/*
 * Reads and saves the notification setting of an account. select returns whatever
 * NotificationSettingData.copyData builds from the first row for the accountListId, or null when
 * there is none.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import jp.co.welvelix.growsnap.db.model.NotificationSettingData
import javax.inject.Inject

class NotificationSettingDao @Inject constructor(
        private val realm: Realm
) {

    fun select(accountListId: Int): NotificationSettingData? {
        val data = realm.where(NotificationSettingData::class.java)
                .equalTo("accountListId", accountListId)
                .findFirst()
        if (data != null) {
            return NotificationSettingData.copyData(data)
        }
        return null
    }

    /**
     * copyToRealmOrUpdate replaces a stored row that has the same primary key, or inserts the row
     * otherwise.
     */
    fun insertOrUpdate(data: NotificationSettingData) {
        realm.executeTransaction { it.copyToRealmOrUpdate(data) }
    }

}
