/*
 * Holds one customer notification as a Realm record, filled from a NotificationListCustomersModel
 * received from the API. The no-arg constructor is what Realm needs to create instances, and the
 * secondary constructor copies the model's fields across. The four date strings go through
 * parseDate, so any date that is missing or can't be read is stored as null instead of failing the
 * whole record. The opened flag is not copied from the model but derived from the list ID.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.co.welvelix.growsnap.api.model.NotificationListCustomersModel

/**
 * お知らせ
 */
open class CustomerNotificationData() : RealmObject() {

    /**
     * お知らせ顧客リストID
     */
    @PrimaryKey
    var notificationCustomerListId: Int = -1

    /**
     * アカウントリストID
     */
    var accountListId: Int = -1
    /**
     * アカウントID
     */
    var accountGrowsnapId: Int = -1

    /**
     * カテゴリー種別名
     */
    var categoryName: String? = null
    /**
     * カテゴリーID
     */
    var notificationCategoryId: Int? = null
    /**
     * お知らせ詳細フラグ
     */
    var notificationDetailFlag :Int = 0
    /**
     * 更新日
     */
    var updateDate: Date? = null
    /**
     * 開始日
     */
    var startDate: Date? = null
    /**
     * 終了日
     */
    var expirationDate: Date? = null
    /**
     * 制限日
     */
    var limitDate: Date? = null
    /**
     * お知らせアイコンパス
     */
    var iconUrl: String? = null

    /**
     * お知らせ画像パス
     */
    var imageUrl: String? = null

    /**
     * お知らせタイトル
     */
    var title:String? = null
    /**
     * お知らせサマリ
     */
    var summary: String? = null
    /**
     * お知らせ注釈
     */
    var notes: String? = null
    /**
     * お知らせ詳細タイトル
     */
    var detailTitle:String? = null
    /**
     * お知らせ詳細本文
     */
    var body: String? = null
    /**
     * 開封済み
     */
    var opened: Boolean = false


    /**
     * 種別
     */
    var type: Int = 1


    /**
     * The accountListId comes from the caller and not from the model, which ties the record to the
     * local account list.
     */
    constructor(accountListId: Int, notificationCustomer: NotificationListCustomersModel) : this() {
        this.accountListId = accountListId
        // The model's list ID becomes the primary key, so saving a second record with the same ID
        // replaces the first when written with an update-style insert.
        this.notificationCustomerListId = notificationCustomer.notificationCustomerListId

        this.updateDate =(parseDate( notificationCustomer.updateDate))
        this.startDate = parseDate(notificationCustomer.startDate)
        this.expirationDate = parseDate(notificationCustomer.expirationDate)
        this.limitDate = parseDate(notificationCustomer.limitDate)

        this.notificationCategoryId = notificationCustomer.notificationCategoryId
        this.categoryName = notificationCustomer.categoryName
        this.title = notificationCustomer.title
        this.summary = notificationCustomer.summary
        this.notes = notificationCustomer.notes

        this.detailTitle = notificationCustomer.detailTitle
        this.body = notificationCustomer.body

        this.iconUrl =  notificationCustomer.icon
        this.imageUrl =  notificationCustomer.image
        this.notificationDetailFlag =  notificationCustomer.notificationDetailFlg

        this.accountGrowsnapId = notificationCustomer.accountGrowsnapId
        this.type = notificationCustomer.type
        // The flag is true only for non-positive IDs: an ID of 0 or -1 gives true, while 5 gives
        // false.
        this.opened = notificationCustomer.notificationCustomerListId <= 0
    }


    /**
     * Returns null both for null input and for any parse exception, so callers can't tell a
     * missing date from a malformed one.
     */
    private fun parseDate(dateString: String?): Date? {
        // A new formatter is built on each call. It parses in the device's default time zone, so
        // each result is midnight local time. It is lenient, so out-of-range fields roll over
        // instead of failing, and text after the date part is ignored.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
        var date: Date? = null
        try {
            if (dateString != null) {
                date = format.parse(dateString)
            }
        } catch (e: Exception) {
            // 解析できない日付は null とする
        }
        return date
    }
}
