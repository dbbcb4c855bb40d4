/*
 * Keeps free photo print coupons per account in Realm, keyed by the coupon's free print list ID.
 * Instances are built from the API model and saved with upsert, and select reads back one
 * account's coupons as copies.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.ArrayList

import jp.co.welvelix.growsnap.api.model.PhotoPrintModel
import jp.co.welvelix.growsnap.common.RealmWrapper

/**
 * 写真プリント クーポンデータ
 */
open class PhotoPrintCouponData() : RealmObject() {

    @PrimaryKey
    var freePrintListId: Int = 0

    var title: String? = null
    var description: String? = null
    var contents: String? = null

    var accountListId: Int = 0

    /**
     * copyToRealmOrUpdate replaces any stored coupon with the same freePrintListId, inside a
     * transaction run by the wrapper.
     */
    open fun upsert(db: RealmWrapper) {
        db.executeTransaction {
            it.copyToRealmOrUpdate(this)
        }
    }

    constructor(photoPrintModel: PhotoPrintModel, accountListId: Int): this() {
        // A null ID becomes -1, and because that is the primary key, upsert stores every such
        // coupon under that one row.
        this.freePrintListId = photoPrintModel.freePrintListId?: -1
        this.title = photoPrintModel.title
        this.description = photoPrintModel.description
        this.contents = photoPrintModel.contents
        this.accountListId = accountListId
    }

    init {
        this.freePrintListId = -1
        this.accountListId = -1
    }

    companion object {
        fun select(db: RealmWrapper, accountListId: Int): List<PhotoPrintCouponData>? {
            return db.where(PhotoPrintCouponData::class.java)
                    .equalTo("accountListId", accountListId)
                    .findAll()?.let { result ->
                        val ret = ArrayList<PhotoPrintCouponData>()
                        // Each result is copied through copyData, so the returned list holds
                        // unmanaged objects; no match gives an empty list.
                        result.forEach { data ->
                            ret.add(PhotoPrintCouponData.copyData(data))
                        }
                        ret
                    }
        }

        fun copyData(data: PhotoPrintCouponData): PhotoPrintCouponData {
            val copy = PhotoPrintCouponData()

            copy.freePrintListId = data.freePrintListId
            copy.title = data.title
            copy.description = data.description
            copy.contents = data.contents
            copy.accountListId = data.accountListId

            return copy
        }
    }

}
