/*
 * Keeps one Realm row per photo file under a growsnap id and a list id, and reads, inserts,
 * updates and deletes those rows through RealmWrapper. Before an insert, the code looks for a row
 * with the same photoFile and accountGrowsnapId, so the same photo is not stored twice under one
 * growsnap. Reads return new unmanaged copies that carry four fields and leave sharedFlag false.
 * Methods without a transaction of their own need the caller to be inside a write transaction
 * already.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject

import jp.co.welvelix.growsnap.api.model.GrowsnapPhotoModel
import jp.co.welvelix.growsnap.common.RealmWrapper

/**
 * Realm needs an open class with a no-argument constructor, which the empty primary constructor
 * gives.
 */
open class GrowsnapListPhotoData() : RealmObject() {

    // グロースナップID
    var accountGrowsnapId: Int = -1

    // アカウントリストID
    var accountListId: Int = -1

    // 写真ファイル名
    var photoFile: String? = null

    // お気に入りフラグ
    var photoFavoriteFlg: Int? = null

    // シェア
    var sharedFlag: Boolean = false

    /**
     * If any of the first three arguments is null, nothing is set, not even sharedFlag, so the
     * object keeps its defaults of -1, -1, null, null and false.
     */
    constructor(
        accountListId: Int? = null,
        accountGrowsnapId: Int? = null,
        growsnapPhotoModel: GrowsnapPhotoModel? = null,
        sharedFlag: Boolean = false
    ) : this() {
        if (accountListId != null && accountGrowsnapId != null && growsnapPhotoModel != null) {
            this.accountListId = accountListId
            this.accountGrowsnapId = accountGrowsnapId
            this.photoFile = growsnapPhotoModel.photo_file
            this.photoFavoriteFlg = growsnapPhotoModel.photo_favorite_flg
            this.sharedFlag = sharedFlag
        }
    }

    fun upsert(db: RealmWrapper) {
        db.executeTransaction {
            // Reads every row under this growsnap id and copies this object only if none has the
            // same photoFile; with growsnap 5 already holding a.jpg, a second a.jpg is skipped but
            // b.jpg is added.
            val items = this.selectOneList(db, accountGrowsnapId)
            if (items.find {
                    it.photoFile == photoFile && it.accountGrowsnapId == accountGrowsnapId
                } == null) {
                it.copyToRealm(this)
            }
        }
    }

    fun update(db: RealmWrapper) {
        db.executeTransaction {
            // findFirst()!! throws when no row matches both the growsnap id and photoFile, so the
            // row must be stored first; only photoFavoriteFlg is changed.
            val item = db.where(GrowsnapListPhotoData::class.java)
                .equalTo("accountGrowsnapId", accountGrowsnapId)
                .equalTo("photoFile", photoFile)
                .findFirst()!!

            with(item) {
                photoFavoriteFlg = this@GrowsnapListPhotoData.photoFavoriteFlg
            }

        }
    }

    /**
     * Works like upsert, but copyToRealm runs in the caller's write transaction.
     */
    fun upsertNoTransaction(db: RealmWrapper) {
        val items = this.selectOneList(db, accountGrowsnapId)
        if (items.find {
                it.photoFile == photoFile && it.accountGrowsnapId == accountGrowsnapId
            } == null) {
            db.copyToRealm(this)
        }

    }

    fun delete(
        db: RealmWrapper,
        accountGrowsnapId: Int? = null
    ) {
        // A given id takes precedence over this object's id; every photo under that growsnap is
        // deleted, not only this photoFile.
        val accountGrowsnapId = accountGrowsnapId ?: this.accountGrowsnapId

        db.executeTransaction {
            db.where(GrowsnapListPhotoData::class.java)
                .equalTo("accountGrowsnapId", accountGrowsnapId)
                .findAll()
                .deleteAllFromRealm()
        }
    }

    fun select(
        db: RealmWrapper,
        accountListId: Int? = null
    ): List<GrowsnapListPhotoData> {
        // A null accountListId returns rows from every list.
        val items = when (accountListId) {
            null -> {
                db.where(GrowsnapListPhotoData::class.java)
                    .findAll()
            }
            else -> {
                db.where(GrowsnapListPhotoData::class.java)
                    .equalTo("accountListId", accountListId)
                    .findAll()
            }
        }

        // Each copy leaves sharedFlag at false.
        return ArrayList<GrowsnapListPhotoData>().apply {
            items.forEach {
                add(GrowsnapListPhotoData().apply {
                    accountGrowsnapId = it.accountGrowsnapId
                    this.accountListId = it.accountListId
                    photoFile = it.photoFile
                    photoFavoriteFlg = it.photoFavoriteFlg
                })
            }
        }
    }

    fun selectOneList(
        db: RealmWrapper,
        accountGrowsnapId: Int? = null
    ): List<GrowsnapListPhotoData> {
        // A null id returns every row, so the duplicate check in upsert then scans the whole
        // table.
        val items = when (accountGrowsnapId) {
            null -> {
                db.where(GrowsnapListPhotoData::class.java)
                    .findAll()
            }
            else -> {
                db.where(GrowsnapListPhotoData::class.java)
                    .equalTo("accountGrowsnapId", accountGrowsnapId)
                    .findAll()
            }
        }
        return ArrayList<GrowsnapListPhotoData>().apply {
            items.forEach {
                add(GrowsnapListPhotoData().apply {
                    this.accountGrowsnapId = it.accountGrowsnapId
                    accountListId = it.accountListId
                    photoFile = it.photoFile
                    photoFavoriteFlg = it.photoFavoriteFlg
                })
            }
        }
    }

    /**
     * Deletes every row of this class; with transaction false, the caller must hold a write
     * transaction.
     */
    fun deleteAll(db: RealmWrapper, transaction: Boolean = true) {
        if (transaction) {
            db.executeTransaction {
                it.delete(GrowsnapListPhotoData::class.java)
            }
        } else {
            db.delete(GrowsnapListPhotoData::class.java)

        }
    }

    companion object {
        /**
         * Unlike select and selectOneList, it also copies sharedFlag.
         */
        fun copyData(data: GrowsnapListPhotoData): GrowsnapListPhotoData {
            return GrowsnapListPhotoData().apply {
                accountGrowsnapId = data.accountGrowsnapId
                accountListId = data.accountListId
                photoFile = data.photoFile
                photoFavoriteFlg = data.photoFavoriteFlg
                sharedFlag = data.sharedFlag
            }
        }
    }
}
