/*
 * Stores Realm link rows that tie a tag to a growsnap entry within an account list, along with the
 * height, weight and type values taken from an API tag model. The secondary constructor fills a
 * row from that model. The insert helpers add a row only when no matching row exists for the same
 * growsnap id. Every query returns unmanaged copies made by copyData, so results are not
 * Realm-managed objects. upsert opens its own transaction, while upsertNoTransaction and deleteAll
 * with transaction=false leave the transaction to the caller.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import io.realm.RealmResults
import jp.co.welvelix.growsnap.api.model.GrowsnapTagModel
import jp.co.welvelix.growsnap.common.RealmWrapper

open class GrowsnapListTagData() : RealmObject() {

    /**
     * -1 marks an id that was never set, which happens when the secondary constructor returns
     * early.
     */
    var accountListId: Int = -1

    var accountGrowsnapId: Int = -1

    var accountTagId: Int = -1

    /**
     * Height and weight stay null when the API string is missing or does not parse as a number.
     */
    var height: Float? = null

    var weight: Float? = null

    var weightUnit: Int? = null

    /**
     * Type 1 is the default here and is also used when the model's type is null.
     */
    var type: Int = 1


    companion object {

        /**
         * Copies field by field into a new unmanaged object, so any field added to the class must
         * also be copied here or select results will lose it.
         */
        fun copyData(data: GrowsnapListTagData): GrowsnapListTagData {
            val copy = GrowsnapListTagData()
            copy.accountTagId = data.accountTagId
            copy.accountListId = data.accountListId
            copy.accountGrowsnapId = data.accountGrowsnapId
            copy.height = data.height
            copy.weight = data.weight
            copy.weightUnit = data.weightUnit
            copy.type = data.type
            return copy
        }

    }


    constructor(accountListId: Int? = null, accountGrowsnapId: Int? = null, growsnapTagModel: GrowsnapTagModel? = null): this() {
        // If any argument is null, the object keeps its defaults, such as ids of -1 and type 1, so
        // a no-argument call produces a blank row.
        if(accountListId == null || growsnapTagModel == null || accountGrowsnapId == null)return

        this.accountListId = accountListId
        this.accountGrowsnapId = accountGrowsnapId
        this.accountTagId = growsnapTagModel.account_tag_id
        // For example, "12.5" becomes 12.5f, while "abc" or null becomes null.
        this.height = growsnapTagModel.height?.toFloatOrNull()
        this.weight = growsnapTagModel.weight?.toFloatOrNull()
        this.weightUnit = growsnapTagModel.weight_unit
        this.type = growsnapTagModel.type ?: 1
    }

    fun upsert(db: RealmWrapper) {
        // Looks up rows with this growsnap id and skips the insert when one already has the same
        // tag and list ids; for example, an existing row with list 3, growsnap 7 and tag 2 blocks
        // a second identical insert.
        db.executeTransaction { realm ->
            // 同じタグが登録済みなら何もしない
            if (this.selectOneList(db, accountGrowsnapId).any { this.accountTagId == it.accountTagId && this.accountListId == it.accountListId }) {
                return@executeTransaction
            } else {
                realm.copyToRealm(this)
            }
        }
    }
    fun upsertNoTransaction(db: RealmWrapper) {
        // Uses the same duplicate check as upsert, but opens no transaction of its own.
        if (this.selectOneList(db, accountGrowsnapId).any { this.accountGrowsnapId == it.accountGrowsnapId && this.accountListId == it.accountListId && this.accountTagId == it.accountTagId }) {
        } else {
            db.copyToRealm(this)
        }
    }

    /**
     * Deletes every tag row for the growsnap id, not just this tag; a non-null argument overrides
     * this object's own id.
     */
    fun delete(db: RealmWrapper, accountGrowsnapId: Int? = null) {
        db.executeTransaction {
            db.where(GrowsnapListTagData::class.java)
                .equalTo("accountGrowsnapId", accountGrowsnapId ?: this@GrowsnapListTagData.accountGrowsnapId)
                .findAll()
                .deleteAllFromRealm()
        }
    }

    /**
     * A null list id returns copies of all rows.
     */
    fun select(db: RealmWrapper, accountListId: Int? = null): List<GrowsnapListTagData> {
        val list: MutableList<GrowsnapListTagData> = mutableListOf()
        val realmResult: RealmResults<GrowsnapListTagData> = when (accountListId) {
            null -> {
                db.where(GrowsnapListTagData::class.java)
                    .findAll()
            }
            else -> {
                db.where(GrowsnapListTagData::class.java)
                    .equalTo("accountListId", accountListId)
                    .findAll()
            }
        }

        realmResult.forEach {
            list.add(copyData(it))
        }
        return list
    }

    /**
     * Filters on growsnap id, or returns all rows when the id is null.
     */
    fun selectOneList(db: RealmWrapper, accountGrowsnapId: Int? = null): List<GrowsnapListTagData> {
        val list: MutableList<GrowsnapListTagData> = mutableListOf()
        val realmResult: RealmResults<GrowsnapListTagData> = when (accountGrowsnapId) {
            null -> {
                db.where(GrowsnapListTagData::class.java)
                    .findAll()
            }
            else -> {
                db.where(GrowsnapListTagData::class.java)
                    .equalTo("accountGrowsnapId", accountGrowsnapId)
                    .findAll()
            }
        }

        realmResult.forEach {
            list.add(copyData(it))
        }
        return list
    }

    /**
     * With false, the delete runs directly, so the caller must already be inside a transaction.
     */
    fun deleteAll(db: RealmWrapper, transaction: Boolean = true) {
        when(transaction){
            true -> db.executeTransaction { it.delete(GrowsnapListTagData::class.java) }
            false -> db.delete(GrowsnapListTagData::class.java)
        }
    }

}
