/*
 * Stores one child's height, weight and weight unit for a growsnap list as a Realm row keyed by
 * accountChildrenId, accountListId and growsnapListId. Instances serve both as the row data and as
 * the entry point for queries on this table. Inserts skip rows already matching on those keys,
 * deletes act per growsnapListId or on the whole table, and every select returns detached copies
 * made by copyData.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import jp.co.welvelix.growsnap.api.model.GrowsnapChildModel
import jp.co.welvelix.growsnap.common.RealmWrapper

open class GrowsnapListChildData : RealmObject {
    /**
     * The -1 defaults mark ids that were never set, as after the no-argument constructor or a
     * partial call to the other one.
     */
    var accountChildrenId = -1
    var accountListId = -1
    var growsnapListId = -1
    var height: Float? = null
    var weight: Float? = null
    var weightUnit: Int? = null

    constructor(): super()

    constructor(
            accountListId: Int? = null,
            growsnapListId: Int? = null,
            growsnapChildModel: GrowsnapChildModel? = null) {
        // If any of the three arguments is null, nothing is copied and the object keeps the -1 ids
        // and null measurements.
        if (accountListId != null && growsnapChildModel != null && growsnapListId != null) {
            this.accountListId = accountListId
            this.growsnapListId = growsnapListId
            this.accountChildrenId = growsnapChildModel.account_children_id
            this.height = growsnapChildModel.height
            this.weight = growsnapChildModel.weight
            this.weightUnit = growsnapChildModel.weight_unit
        }
    }

    fun upsert(db: RealmWrapper) {
        db.executeTransaction {
            val data: GrowsnapListChildData = this
            val storedData = data.selectOneList(db, data.growsnapListId)
            // A stored row is a duplicate only when both accountChildrenId and accountListId
            // match. With growsnapListId 5 and a stored row (child 1, list 2), a new (child 1,
            // list 2) is skipped, but (child 3, list 2) is inserted. An existing match is never
            // updated.
            val target = storedData.filter { this.accountChildrenId == it.accountChildrenId && this.accountListId == it.accountListId }
            if (target.none()) it.copyToRealm(this)
        }
    }

    /**
     * Same duplicate check as upsert but without its own transaction, so the caller must already
     * have a write transaction open for copyToRealm.
     */
    fun upsertNoTransaction(db: RealmWrapper) {
        val storedData = selectOneList(db, growsnapListId)
        val target = storedData.filter { this.accountChildrenId == it.accountChildrenId && this.accountListId == it.accountListId }
        if (target.none()) db.copyToRealm(this)
    }

    fun delete(db: RealmWrapper, growsnapListId: Int? = null) {
        // An explicit argument wins; otherwise this object's own growsnapListId picks the rows,
        // and all of them are deleted.
        val targetId: Int = growsnapListId ?: this.growsnapListId
        db.executeTransaction {
            db.where(GrowsnapListChildData::class.java)
                    .equalTo("growsnapListId", targetId)
                    .findAll()
                    .deleteAllFromRealm()
        }
    }

    fun select(db: RealmWrapper, accountListId: Int? = null): List<GrowsnapListChildData> {
        val list = arrayListOf<GrowsnapListChildData>()
        // A null accountListId returns every row in the table.
        val data = if (accountListId == null) {
            db.where(GrowsnapListChildData::class.java)
                    .findAll()
        } else {
            db.where(GrowsnapListChildData::class.java)
                    .equalTo("accountListId", accountListId)
                    .findAll()
        }

        // Each row is copied so callers get plain objects rather than managed Realm results.
        data.forEach { list.add(copyData(it)) }

        return list
    }

    fun selectOneList(db: RealmWrapper, growsnapListId: Int? = null): List<GrowsnapListChildData> {
        val list = arrayListOf<GrowsnapListChildData>()
        val data = if (growsnapListId == null) {
            db.where(GrowsnapListChildData::class.java)
                    .findAll()
        } else {
            db.where(GrowsnapListChildData::class.java)
                    .equalTo("growsnapListId", growsnapListId)
                    .findAll()
        }

        data.forEach { list.add(copyData(it)) }

        return list
    }

    // 全件削除
    fun deleteAll(db: RealmWrapper, transaction: Boolean = true) {
        // Pass false only when already inside a transaction, for example one opened by the caller.
        if (transaction) {
            db.executeTransaction {
                it.delete(GrowsnapListChildData::class.java)
            }
        } else {
            db.delete(GrowsnapListChildData::class.java)
        }
    }

    fun copyData(data: GrowsnapListChildData): GrowsnapListChildData {
        return  GrowsnapListChildData().apply {
            this.accountChildrenId = data.accountChildrenId
            this.accountListId = data.accountListId
            this.growsnapListId = data.growsnapListId
            this.height = data.height
            this.weight = data.weight
            this.weightUnit = data.weightUnit
        }
    }
}
