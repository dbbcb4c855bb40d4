/*
 * Reads and saves the product calendar of an account in the injected Realm. selectOrderCalendar
 * returns the first row for the accountListId as a live object, or null.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import jp.co.welvelix.growsnap.db.model.ProductCalendarData
import javax.inject.Inject

class ProductCalendarDao @Inject constructor(
        private val realm: Realm
) {

    fun selectOrderCalendar(accountListId: Int): ProductCalendarData? {
        return realm.where(ProductCalendarData::class.java)
                .equalTo("accountListId", accountListId)
                .findFirst()
    }

    /**
     * Each save runs in its own transaction and replaces any row with the same primary key.
     */
    fun insertOrUpdate(productCalendarData: ProductCalendarData) {
        realm.executeTransaction { it.copyToRealmOrUpdate(productCalendarData) }
    }

}
