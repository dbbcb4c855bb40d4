/*
 * Stores album coupons in Realm, keyed by albumTicketListId and grouped by accountListId. A coupon
 * can be built from an API AlbumModel, which also parses its expiry timestamp, and is saved with
 * upsert. The companion's select reads one account's coupons sorted by ticket id and returns
 * copies made by copyData, so callers hold unmanaged objects rather than live Realm rows.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.co.welvelix.growsnap.api.model.AlbumModel
import jp.co.welvelix.growsnap.common.RealmWrapper

open class AlbumCouponData : RealmObject {
    /**
     * Primary key: upsert replaces the stored coupon with the same value. It is -1 after the
     * no-argument constructor and when the API id is null.
     */
    @PrimaryKey
    private var albumTicketListId = 0

    private var title: String? = null
    private var description: String? = null
    private var expireDate: Date? = null
    private var contents: String? = null
    /**
     * select filters on this value, so a coupon is only found under the account id it was saved
     * with.
     */
    private var accountListId = 0

    fun getAlbumTicketListId(): Int {
        return albumTicketListId
    }

    fun setAlbumTicketListId(albumTicketListId: Int) {
        this.albumTicketListId = albumTicketListId
    }

    fun getTitle(): String? {
        return title
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun getDescription(): String? {
        return description
    }

    fun setDescription(description: String?) {
        this.description = description
    }

    fun getExpireDate(): Date? {
        return expireDate
    }

    fun setExpireDate(expireDate: Date?) {
        this.expireDate = expireDate
    }

    fun getContents(): String? {
        return contents
    }

    fun setContents(contents: String?) {
        this.contents = contents
    }

    fun getAccountListId(): Int {
        return accountListId
    }

    fun setAccountListId(accountListId: Int) {
        this.accountListId = accountListId
    }

    /**
     * Realm needs a no-argument constructor. Both ids start at -1 here rather than the default 0.
     */
    constructor() : super() {
        setAlbumTicketListId(-1)
        setAccountListId(-1)
    }

    constructor(albumModel: AlbumModel, accountListId: Int) : super() {
        // Expects a date and a time with seconds, separated by a space. Text in any other shape
        // fails to parse.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN)
        setAlbumTicketListId(albumModel.albumTicketListId?.toInt() ?: -1)
        setTitle(albumModel.title)
        setDescription(albumModel.description)
        // A null or malformed expireDate makes parse throw. The empty catch turns that into a null
        // expiry instead of failing construction.
        var tempExpriDate: Date? = null
        try {
            tempExpriDate = formatter.parse(albumModel.expireDate)
        } catch (e: Exception) {
        }
        setExpireDate(tempExpriDate)
        setContents(albumModel.contents)
        setAccountListId(accountListId)
    }

    /**
     * Copies this object into Realm inside a transaction, inserting it or overwriting the row with
     * the same albumTicketListId.
     */
    open fun upsert(db: RealmWrapper) {
        db.executeTransaction { realm -> realm.copyToRealmOrUpdate(this) }
    }

    companion object {

        /**
         * Gives one copy per stored coupon of the account, in ascending ticket id order. An
         * account with no coupons yields an empty list; null comes back only if the query itself
         * yields null.
         */
        fun select(db: RealmWrapper, accountListId: Int): List<AlbumCouponData>? {
            val realmResult: RealmResults<AlbumCouponData>? = db.where(AlbumCouponData::class.java).equalTo("accountListId", accountListId).findAll()?.sort("albumTicketListId")
            realmResult?.let {
                val ticketList = mutableListOf<AlbumCouponData>()
                realmResult.forEach {data ->
                    ticketList.add(copyData(data))
                }
                return ticketList
            }
            return null
        }

        /**
         * Builds the copy with the no-argument constructor and assigns all six fields. The result
         * is not attached to Realm.
         */
        fun copyData(data: AlbumCouponData): AlbumCouponData {
            val tempData = AlbumCouponData()
            tempData.albumTicketListId = data.albumTicketListId
            tempData.title = data.title
            tempData.description = data.description
            tempData.expireDate = data.expireDate
            tempData.contents = data.contents
            tempData.accountListId = data.accountListId
            return tempData
        }
    }

}
