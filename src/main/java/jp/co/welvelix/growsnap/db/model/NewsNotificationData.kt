/*
 * Stores one news notification for an account as a Realm row keyed by its news list ID, built from
 * an API news model. The secondary constructor copies the model's fields, turns its four date
 * strings into Date values through parseDate, and derives the opened flag from the ID. Objects
 * made without a model keep the init defaults.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.co.welvelix.growsnap.api.model.NotificationListNewsModel

open class NewsNotificationData() : RealmObject() {

    @PrimaryKey
    var notificationNewsListId: Int = 0

    var accountListId: Int = 0

    var updateDate: Date? = null
    var startDate: Date? = null
    var expirationDate: Date? = null
    var limitDate: Date? = null

    var notificationCategoryId: Int? = null
    var categoryName: String? = null

    var type: Int = 0

    var title: String? = null
    var summary: String? = null
    var notes: String? = null
    var detailTitle: String? = null
    var body: String? = null
    var iconUrl: String? = null
    var imageUrl: String? = null
    var notificationDetailFlag: Int = 0
    var accountGrowsnapId: Int = 0

    var opened: Boolean = false

    /**
     * Builds a new yyyy-MM-dd formatter on each call and returns null for a null string or one
     * that fails to parse, so a bad date from the API leaves that field null instead of throwing.
     */
    private fun parseDate(dateString: String?): Date? {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
        return try {
            dateString?.let { sdf.parse(it) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Delegating to this() runs the init block first, so its -1 IDs and type 1 are overwritten
     * here by the model's values.
     */
    constructor(accountListId: Int, notificationNews: NotificationListNewsModel) : this() {
        this.accountListId = accountListId
        this.notificationNewsListId = notificationNews.notificationNewsListId
        this.updateDate = parseDate(notificationNews.updateDate)
        this.startDate = parseDate(notificationNews.startDate)
        this.expirationDate = parseDate(notificationNews.expirationDate)
        this.limitDate = parseDate(notificationNews.limitDate)
        this.notificationCategoryId = notificationNews.notificationCategoryId
        this.categoryName = notificationNews.categoryName
        this.title = notificationNews.title
        this.summary = notificationNews.summary
        this.notes = notificationNews.notes
        this.detailTitle = notificationNews.detailTitle
        this.body = notificationNews.body
        this.iconUrl = notificationNews.icon
        this.imageUrl = notificationNews.image
        this.notificationDetailFlag = notificationNews.notificationDetailFlg
        this.accountGrowsnapId = notificationNews.accountGrowsnapId

        this.type = notificationNews.type

        // 未登録(ID 0以下)のお知らせは既読扱い
        this.opened = notificationNews.notificationNewsListId <= 0
    }

    init {
        this.notificationNewsListId = -1
        this.accountListId = -1
        this.accountGrowsnapId = -1
        this.type = 1
    }
}
