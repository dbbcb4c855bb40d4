/*
 * Keeps one photo-print count record per account in Realm, keyed by accountListId and filled from
 * an OrderPhotoPrintModel. Writes go through upsert, and removals through delete; each runs inside
 * a Realm transaction. Reads go through select, which hands back a detached copy built by
 * copyData.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import jp.co.welvelix.growsnap.api.model.OrderPhotoPrintModel
import jp.co.welvelix.growsnap.common.RealmWrapper

open class PhotoPrintData: RealmObject {
    /**
     * Because this is the primary key, copyToRealmOrUpdate replaces any stored row with the same
     * accountListId instead of adding a second one; -1 is only the no-arg constructor's default.
     */
    @PrimaryKey
    var accountListId: Int = -1
    var growsnapCount: Int? = null
    var growsnapCountToday: Int? = null
    var usedCount: Int? = null
    var freePrintListId: String? = null

    constructor()

    constructor(orderPhotoPrintModel: OrderPhotoPrintModel, accountListId: Int): this() {
        this.accountListId = accountListId
        this.growsnapCount = orderPhotoPrintModel.growsnapCount
        this.growsnapCountToday = orderPhotoPrintModel.growsnapCountToday
        this.usedCount = orderPhotoPrintModel.usedCount
        this.freePrintListId = orderPhotoPrintModel.freePrintListId
    }

    /**
     * Saves this object's current field values, overwriting whatever is stored for the account.
     */
    open fun upsert(db: RealmWrapper) {
        db.executeTransaction {
            it.copyToRealmOrUpdate(this)
        }
    }

    /**
     * Looks the row up by this object's accountListId, so a detached copy can delete its stored
     * record; nothing happens when no row matches.
     */
    open fun delete(db: RealmWrapper) {
        db.executeTransaction {
            it.where(PhotoPrintData::class.java)
                    .equalTo("accountListId", accountListId)
                    .findFirst()?.deleteFromRealm()
        }
    }

    companion object {
        // Returns an unmanaged copy of the stored record, or null if none exists
        fun select(db: RealmWrapper, accountListId: Int): PhotoPrintData? {
            db.where(PhotoPrintData::class.java)
                    .equalTo("accountListId", accountListId)
                    .findFirst()?.let {
                        return copyData(it)
                    }
            return null
        }

        /**
         * A freshly constructed RealmObject is unmanaged, so copying each field into it gives a
         * result that is not bound to the Realm.
         */
        fun copyData(data: PhotoPrintData): PhotoPrintData {
            val copy = PhotoPrintData()
            copy.accountListId = data.accountListId
            copy.growsnapCount = data.growsnapCount
            copy.growsnapCountToday = data.growsnapCountToday
            copy.usedCount = data.usedCount
            copy.freePrintListId = data.freePrintListId
            return copy
        }
    }
}
