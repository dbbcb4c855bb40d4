/*
 * Keeps an account's CustomerNotificationData rows in the injected Realm in step with a list from
 * the caller and records which notifications were opened. The query methods hand back Realm's own
 * results and objects, which the update and delete paths change or remove in place.
 * update(accountListId, dataList) drives the sync: it reads the stored rows, then inserts, updates
 * and deletes through the single-row methods, each of which opens its own transaction.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import io.realm.Sort
import io.realm.kotlin.where
import javax.inject.Inject
import jp.co.welvelix.growsnap.db.model.CustomerNotificationData

class CustomerNotificationDao @Inject constructor(private val realm: Realm) {

    fun insertOrUpdate(customerNotificationData: CustomerNotificationData) {
        realm.executeTransaction {
            it.copyToRealmOrUpdate(customerNotificationData)
        }
    }

    /**
     * Returns this account's rows as Realm results; the second sort call is applied to the results
     * of the first.
     */
    fun selectByAccountListId(accountListId: Int): List<CustomerNotificationData>? {
        return realm.where<CustomerNotificationData>()
                .equalTo("accountListId", accountListId)
                .findAll()
                .sort("startDate", Sort.DESCENDING)
                .sort("notificationCustomerListId", Sort.DESCENDING)
    }

    fun selectByNotificationCustomerListId(notificationCustomerListId: Int, accountListId: Int): CustomerNotificationData? {
        return realm.where<CustomerNotificationData>()
                .equalTo("notificationCustomerListId", notificationCustomerListId)
                .equalTo("accountListId", accountListId)
                .findFirst()
    }

    /**
     * True when at least one row of the account still has opened false.
     */
    fun existsNotOpened(accountListId: Int): Boolean{
        val results = realm.where<CustomerNotificationData>()
                .equalTo("accountListId", accountListId)
                .equalTo("opened", false)
                .findAll()
        return !results.isEmpty()
    }

    fun existsNotification(accountListId: Int, notificationListId: Int): Boolean{
        val results = realm.where<CustomerNotificationData>()
                .equalTo("accountListId", accountListId)
                .equalTo("notificationCustomerListId", notificationListId)
                .findAll()
        return !results.isEmpty()
    }

    /**
     * Marks the first row with this id opened without checking the account; a missing id does
     * nothing because of the safe call.
     */
    fun open(notificationCustomerListId: Int) {
        realm.executeTransaction {
            it.where<CustomerNotificationData>()
                    .equalTo("notificationCustomerListId", notificationCustomerListId)
                    .findFirst()?.opened = true
        }
    }

    /**
     * Compares stored ids with incoming ones: stored {1, 2} and incoming {2, 3} inserts 3, updates
     * 2 in place and deletes 1. A null or empty stored list inserts everything, and an empty
     * incoming list deletes every stored row.
     */
    fun update(accountListId: Int, dataList: List<CustomerNotificationData>) {
        val oldList = selectByAccountListId(accountListId)

        if (oldList.isNullOrEmpty()) {
            dataList.forEach {
                insertOrUpdate(it)
            }
        } else {
            if (dataList.isEmpty()) {
                oldList.forEach {
                    delete(it)
                }
            } else {
                // Taken before any write, so rows inserted below are not treated as already
                // stored.
                val oldNotificationIdList = oldList.map {
                    it.notificationCustomerListId
                }

                val insertList = dataList.filter {
                    !oldNotificationIdList.contains(it.notificationCustomerListId)
                }

                insertList.forEach{
                    insertOrUpdate(it)
                }

                val updateList = dataList.filter {
                    oldNotificationIdList.contains(it.notificationCustomerListId)
                }

                updateList.forEach {
                    update(it.notificationCustomerListId, it.accountListId, it)
                }

                val newNotificationIdList = dataList.map {
                    it.notificationCustomerListId
                }

                val deleteList = oldList.filter {
                    !newNotificationIdList.contains(it.notificationCustomerListId)
                }

                deleteList.forEach {
                    delete(it)
                }

            }
        }
    }

    /**
     * Looks the row up inside the transaction so the field writes land on a stored object.
     * notificationCustomerListId and opened are not copied, so a notification already opened stays
     * opened after a sync; a missing row is left absent, not inserted.
     */
    fun update(notificationId: Int, accountListId:Int, new: CustomerNotificationData) {
        realm.executeTransaction {
            val data = selectByNotificationCustomerListId(notificationId, accountListId)

            if (data != null) {
                data.apply {
                    this.accountListId = new.accountListId
                    updateDate = new.updateDate
                    startDate = new.startDate
                    expirationDate = new.expirationDate
                    limitDate = new.limitDate
                    notificationCategoryId = new.notificationCategoryId
                    categoryName = new.categoryName
                    title = new.title
                    summary = new.summary
                    notes = new.notes
                    detailTitle = new.detailTitle
                    body = new.body
                    iconUrl = new.iconUrl
                    imageUrl = new.imageUrl
                    notificationDetailFlag = new.notificationDetailFlag
                    accountGrowsnapId = new.accountGrowsnapId
                    type = new.type
                }
            }
        }
    }

    /**
     * deleteData must be an object held by this Realm, such as one from selectByAccountListId,
     * since it is removed in place.
     */
    fun delete(deleteData: CustomerNotificationData) {
        realm.executeTransaction {
            deleteData.deleteFromRealm()
        }
    }
}
