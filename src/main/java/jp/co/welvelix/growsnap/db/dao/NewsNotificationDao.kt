/*
 * Keeps the stored news notifications of each account in step with a received list and records
 * which ones have been opened. update(accountListId, dataList) reads the current rows once. It
 * then inserts received ids that are not stored, overwrites rows whose ids match and deletes rows
 * whose ids were not received. Every single insert, overwrite or delete runs in its own
 * transaction.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import io.realm.Sort
import jp.co.welvelix.growsnap.db.model.NewsNotificationData
import javax.inject.Inject

class NewsNotificationDao @Inject constructor(
        private val realm: Realm
) {

    fun insertOrUpdate(newsNotificationData: NewsNotificationData) {
        realm.executeTransaction { it.copyToRealmOrUpdate(newsNotificationData) }
    }

    /**
     * findAll never returns null, so an account with no rows gives empty results. That is why
     * update checks with isNullOrEmpty.
     */
    fun selectByAccountListId(accountListId: Int): MutableList<NewsNotificationData>? {
        return realm.where(NewsNotificationData::class.java)
                .equalTo("accountListId", accountListId)
                .findAll()
                .sort("startDate", Sort.DESCENDING)
                .sort("notificationNewsListId", Sort.DESCENDING)
    }

    /**
     * Matches on both ids, so a notificationNewsListId stored under another account is not
     * returned.
     */
    fun selectByNotificationNewsListId(
            notificationNewsListId: Int,
            accountListId: Int
    ): NewsNotificationData? {
        return realm.where(NewsNotificationData::class.java)
                .equalTo("accountListId", accountListId)
                .equalTo("notificationNewsListId", notificationNewsListId)
                .findFirst()
    }

    /**
     * True when at least one notification of the account still has opened == false.
     */
    fun existsNotOpened(accountListId: Int): Boolean {
        val results = realm.where(NewsNotificationData::class.java)
                .equalTo("accountListId", accountListId)
                .equalTo("opened", false)
                .findAll()
        return !results.isEmpty()
    }

    fun existsNotification(accountListId: Int, notificationListId: Int): Boolean {
        val results = realm.where(NewsNotificationData::class.java)
                .equalTo("accountListId", accountListId)
                .equalTo("notificationNewsListId", notificationListId)
                .findAll()
        return !results.isEmpty()
    }

    /**
     * Looks the row up by notificationNewsListId alone, across all accounts, and flags the first
     * match. An unknown id changes nothing.
     */
    fun open(notificationNewsListId: Int) {
        realm.executeTransaction {
            val data = it.where(NewsNotificationData::class.java)
                    .equalTo("notificationNewsListId", notificationNewsListId)
                    .findFirst()
            data?.opened = true
        }
    }

    /**
     * Example: stored ids 1, 2, 3 and received ids 2, 4. Id 4 is inserted, id 2 is overwritten
     * field by field, and ids 1 and 3 are deleted. An account with no stored rows just gets every
     * received row inserted. An empty dataList deletes every stored row of the account.
     */
    fun update(accountListId: Int, dataList: List<NewsNotificationData>) {
        // These are live results, so the filters below read the state as it is when they run.
        val nowDataList = selectByAccountListId(accountListId)
        if (nowDataList.isNullOrEmpty()) {
            // 現在保持しているデータがない場合は追加する
            dataList.forEach {
                insertOrUpdate(it)
            }
        } else if (dataList.isEmpty()) {
            // 受け取ったデータがない場合は現在保持しているデータをすべて削除する
            nowDataList.forEach {
                delete(it)
            }
        } else {
            // 受け取ったデータが現在保持しているデータ一覧に存在しない場合、受け取ったデータを追加
            dataList
                    .filter { it.notificationNewsListId !in nowDataList.map { m -> m.notificationNewsListId } }
                    .forEach { insertOrUpdate(it) }

            // 現在保持しているデータのうち、今回受け取ったデータと重複するものを更新
            dataList
                    .filter { it.notificationNewsListId in nowDataList.map { m -> m.notificationNewsListId } }
                    .forEach { update(it.notificationNewsListId, it.accountListId, it) }

            // 現在保持しているデータで、今回受け取ったデータ内に存在しないものは削除対象
            nowDataList
                    .filter { it.notificationNewsListId !in dataList.map { m -> m.notificationNewsListId } }
                    .forEach { delete(it) }
        }
    }

    /**
     * Copies each listed field from new onto the stored row that matches notificationId and
     * accountListId. notificationNewsListId and opened are not copied, so a notification already
     * marked opened stays opened after a refresh. A missing row is silently skipped.
     */
    fun update(notificationId: Int, accountListId: Int, new: NewsNotificationData) {
        realm.executeTransaction {
            selectByNotificationNewsListId(notificationId, accountListId)?.apply {
                this.accountListId = new.accountListId
                this.updateDate = new.updateDate
                this.startDate = new.startDate
                this.expirationDate = new.expirationDate
                this.limitDate = new.limitDate
                this.notificationCategoryId = new.notificationCategoryId
                this.categoryName = new.categoryName
                this.title = new.title
                this.summary = new.summary
                this.notes = new.notes
                this.detailTitle = new.detailTitle
                this.body = new.body
                this.iconUrl = new.iconUrl
                this.imageUrl = new.imageUrl
                this.notificationDetailFlag = new.notificationDetailFlag
                this.accountGrowsnapId = new.accountGrowsnapId
                this.type = new.type
            }
        }
    }

    /**
     * deleteData must be a managed object of this Realm, such as one from selectByAccountListId.
     * It becomes invalid once deleted.
     */
    fun delete(deleteData: NewsNotificationData) {
        realm.executeTransaction {
            deleteData.deleteFromRealm()
        }
    }

}
