/*
 * Reads and writes SharedGrowsnapData rows in an injected Realm. Single rows are keyed by
 * accountGrowsnapId, and lists are filtered by accountListId. Most readers pass their results
 * through SharedGrowsnapData.copyData before returning them. The exceptions are select with isCopy
 * false, selectAll with isCopy false and selectUpdateAll, which hand back Realm-managed objects;
 * the write methods modify these in place. delete and deleteAll open their own transaction unless
 * told not to, while insertOrUpdateNoTransaction, both update methods and the non-transaction
 * deletes must run while the caller already holds a Realm write transaction.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import io.realm.Sort
import io.realm.kotlin.oneOf

import java.util.Date

import javax.inject.Inject

import jp.co.welvelix.growsnap.db.model.SharedGrowsnapData

/**
 * Every query runs against the one injected Realm instance, so this DAO belongs on the thread that
 * Realm instance was opened on.
 */
class SharedGrowsnapDao @Inject constructor(
        private val realm: Realm
) {

    /** account_growsnap_id---key----------------------------------------- */

    fun select(
            accountGrowsnapId: Int,
            isCopy: Boolean = true
    ): SharedGrowsnapData? {
        // Finds the first row with this accountGrowsnapId and returns null when there is none.
        // With isCopy true the caller gets copyData's result; with false it gets the live managed
        // object, which update(accountGrowsnapId, data) needs so that its field assignments reach
        // the database.
        return realm.where(SharedGrowsnapData::class.java)
                .equalTo("accountGrowsnapId", accountGrowsnapId).findFirst()
                ?.let {
                    if (isCopy) {
                        SharedGrowsnapData.copyData(it)
                    } else {
                        it
                    }
                }
    }

    fun selectAll(
            accountListId: Int,
            isCopy: Boolean = true
    ): List<SharedGrowsnapData>? {
        // Returns every row of one accountListId in Realm's default order. With isCopy false the
        // result is the live RealmResults, which stays bound to this Realm.
        return realm.where(SharedGrowsnapData::class.java)
                    .equalTo("accountListId", accountListId).findAll()
                ?.let {
                    if (isCopy) {
                        it.map { SharedGrowsnapData.copyData(it) }
                    } else {
                        it
                    }
                }
    }

    fun selectUpdateAll(
    ): List<SharedGrowsnapData> {
        // Returns live results for every stored row of every accountListId, with no filter or
        // sort. update(dataList) compares the incoming list against this whole set, so its sync
        // covers the whole table rather than one account.
        return realm.where(SharedGrowsnapData::class.java).findAll()
    }

    /** account_list_id---key--------------------------------------------- */

    fun selectSortByEventDate(accountListId: Int,
                              arrayId: IntArray? = null
    ):List<SharedGrowsnapData>? {
        // A null or empty arrayId means no id filter, so every row of the account is returned;
        // otherwise only rows whose accountGrowsnapId is in arrayId are returned. The newest
        // eventDate comes first and ties go to the higher accountGrowsnapId, so two rows on the
        // same date with ids 3 and 7 come out as 7 then 3.
        return if (arrayId != null && arrayId.isNotEmpty()) {
            realm.where(SharedGrowsnapData::class.java)
                    .equalTo("accountListId", accountListId)
                    .oneOf("accountGrowsnapId", arrayId.toTypedArray())
                    .sort(arrayOf("eventDate", "accountGrowsnapId"),
                            arrayOf(Sort.DESCENDING, Sort.DESCENDING)
                    ).findAll()
        } else {
            realm.where(SharedGrowsnapData::class.java)
                    .equalTo("accountListId", accountListId)
                    .sort(arrayOf("eventDate", "accountGrowsnapId"),
                            arrayOf(Sort.DESCENDING, Sort.DESCENDING)
                    ).findAll()
        // detached copies of the results are returned
        }?.map { SharedGrowsnapData.copyData(it) }?.toList()
    }

    fun selectSortByUpdateDate(accountListId: Int,
                               arrayId: IntArray? = null
    ):List<SharedGrowsnapData>? {
        // Filters and breaks ties the same way as selectSortByEventDate, but orders rows by newest
        // updateDate first.
        return if (arrayId != null && arrayId.isNotEmpty()) {
            realm.where(SharedGrowsnapData::class.java)
                    .equalTo("accountListId", accountListId)
                    .oneOf("accountGrowsnapId", arrayId.toTypedArray())
                    .sort(arrayOf("updateDate", "accountGrowsnapId"),
                            arrayOf(Sort.DESCENDING, Sort.DESCENDING)
                    ).findAll()
        } else {
            realm.where(SharedGrowsnapData::class.java)
                    .equalTo("accountListId", accountListId)
                    .sort(arrayOf("updateDate", "accountGrowsnapId"),
                            arrayOf(Sort.DESCENDING, Sort.DESCENDING)
                    ).findAll()
        // detached copies of the results are returned
        }?.map { SharedGrowsnapData.copyData(it) }?.toList()
    }

    fun selectSortBySharedDate(accountListId: Int,
                               arrayId: IntArray? = null
    ):List<SharedGrowsnapData>? {
        // Filters and breaks ties the same way as selectSortByEventDate, but orders rows by newest
        // niShareDate first.
        return if (arrayId != null && arrayId.isNotEmpty()) {
            realm.where(SharedGrowsnapData::class.java)
                    .equalTo("accountListId", accountListId)
                    .oneOf("accountGrowsnapId", arrayId.toTypedArray())
                    .sort(arrayOf("niShareDate", "accountGrowsnapId"),
                            arrayOf(Sort.DESCENDING, Sort.DESCENDING)
                    ).findAll()
        } else {
            realm.where(SharedGrowsnapData::class.java)
                    .equalTo("accountListId", accountListId)
                    .sort(arrayOf("niShareDate", "accountGrowsnapId"),
                            arrayOf(Sort.DESCENDING, Sort.DESCENDING)
                    ).findAll()
        // detached copies of the results are returned
        }?.map { SharedGrowsnapData.copyData(it) }?.toList()
    }

    fun countGsData(accountListId: Int): Int {
        // Counts only rows of the account whose saveFlg equals 1; rows with any other saveFlg
        // value are left out of the count.
        return realm.where(SharedGrowsnapData::class.java)
                .equalTo("accountListId", accountListId)
                .equalTo("saveFlg", 1)
                .findAll()
                .size
    }

    fun selectDataFromTagId(accountListId: Int, tagId: Int):List<SharedGrowsnapData>? {
        // The pattern wraps the id in literal braces, so for tagId 5 it becomes *{5}* and matches
        // any tagSearch containing {5}. This keeps ids such as 15 or 51 from matching, as long as
        // tagSearch stores each id inside braces. Results come newest eventDate first, with ties
        // going to the higher accountGrowsnapId.
        val data = realm.where(SharedGrowsnapData::class.java)
                .equalTo("accountListId", accountListId)
                .like("tagSearch", "*{$tagId}*")
                .sort("eventDate", Sort.DESCENDING, "accountGrowsnapId", Sort.DESCENDING)
                .findAll()
                ?.map { SharedGrowsnapData.copyData(it) }
        return data
    }

    fun selectByTagIdSortByEventDate(accountListId: Int,tagId: Int):List<SharedGrowsnapData>? {
        // Uses the same tag match and order as selectDataFromTagId.
        val data = realm.where(SharedGrowsnapData::class.java)
                .equalTo("accountListId", accountListId)
                .like("tagSearch", "*{$tagId}*")
                .sort(arrayOf("eventDate", "accountGrowsnapId"),
                        arrayOf(Sort.DESCENDING, Sort.DESCENDING)
                )
                .findAll()
                // detached copies of the results are returned
                ?.map { SharedGrowsnapData.copyData(it) }
                ?.toList()
        return data
    }

    fun selectByTagIdSortByUpdateDate(accountListId: Int,tagId: Int):List<SharedGrowsnapData>? {
        // Uses the same tag match as selectDataFromTagId, but orders by newest updateDate first,
        // with ties going to the higher accountGrowsnapId.
        val data = realm.where(SharedGrowsnapData::class.java)
                .equalTo("accountListId", accountListId)
                .like("tagSearch", "*{$tagId}*")
                .sort(arrayOf("updateDate", "accountGrowsnapId"),
                        arrayOf(Sort.DESCENDING, Sort.DESCENDING)
                )
                .findAll()
                // detached copies of the results are returned
                ?.map { SharedGrowsnapData.copyData(it) }
                ?.toList()
        return data
    }

    fun selectAllByEventDateOfMonth(
            accountListId: Int,
            startDate: Date,
            endDate: Date
    ): List<SharedGrowsnapData> {
        // Realm's between includes both bounds, so rows whose eventDate equals startDate or
        // endDate are returned. Results run oldest eventDate first.
        return realm.where(SharedGrowsnapData::class.java)
                .equalTo("accountListId", accountListId)
                .between("eventDate", startDate, endDate)
                .sort("eventDate")
                .findAll()
                .map { SharedGrowsnapData.copyData(it) }
                .toList()
    }

    fun selectAllByEventDate(
            accountListId: Int,
            date: Date
    ): List<SharedGrowsnapData> {
        // Matches eventDate exactly, down to the milliseconds held in the Date. A value with a
        // different time of day on the same calendar day will not match.
        return realm.where(SharedGrowsnapData::class.java)
                .equalTo("accountListId", accountListId)
                .equalTo("eventDate", date)
                .findAll()
                .map { SharedGrowsnapData.copyData(it) }
                .toList()
    }

    fun selectAllByMonthRange(
            accountListId: Int,
            startDate: Date,
            endDate: Date
    ): List<SharedGrowsnapData> {
        // Returns rows of the account whose eventDate to endDate span touches the window, using
        // four OR'ed groups. The groups split on whether eventDate is before startDate and whether
        // endDate is after the window's end. For a window from the 1st to the 30th, a row running
        // from the 25th of the previous month to the 3rd matches the second group. Rows are sorted
        // by eventDate ascending, then by endDate descending, so the longer of two spans with the
        // same start comes first.
        return realm.where(SharedGrowsnapData::class.java)
                .equalTo("accountListId", accountListId)
                .findAll()
                .where()
                .beginGroup()
                // eventDate <  start
                // endDate   >  end
                .lessThan("eventDate", startDate)
                .greaterThan("endDate", endDate)
                .endGroup()
                .or()
                .beginGroup()
                // eventDate <  start
                // start     <= endDate <= end
                .lessThan("eventDate", startDate)
                .greaterThanOrEqualTo("endDate", startDate)
                .lessThanOrEqualTo("endDate", endDate)
                .endGroup()
                .or()
                .beginGroup()
                // start     <= eventDate
                // endDate   <= end
                .greaterThanOrEqualTo("eventDate", startDate)
                .lessThanOrEqualTo("endDate", endDate)
                .endGroup()
                .or()
                .beginGroup()
                // start     <= eventDate <= end
                // endDate   >  end
                .greaterThanOrEqualTo("eventDate", startDate)
                .lessThanOrEqualTo("eventDate", endDate)
                .greaterThan("endDate", endDate)
                .endGroup()
                .sort(arrayOf(
                        "eventDate",
                        "endDate"),
                        arrayOf(Sort.ASCENDING,
                                Sort.DESCENDING))
                .findAll()
                .map { SharedGrowsnapData.copyData(it) }
                .toList()
    }

    fun countAllByMonthRange(
            accountListId: Int,
            startDate: Date,
            endDate: Date
    ): Int {
        // Sums four separate queries that use the same four conditions as selectAllByMonthRange.
        // The queries never overlap: two require eventDate before startDate and the other two
        // require eventDate at or after it, and each pair splits on endDate after the window's end
        // versus at or before it. No row is counted twice, so the total equals the size of the
        // list that selectAllByMonthRange would return for the same arguments.
        var count = 0
        // eventDate <  start
        // endDate   >  end
        count += realm.where(SharedGrowsnapData::class.java)
                .equalTo("accountListId", accountListId)
                .lessThan("eventDate", startDate)
                .greaterThan("endDate", endDate)
                .findAll()
                .size
        // start     <= eventDate
        // endDate   <= end
        count += realm.where(SharedGrowsnapData::class.java)
                .equalTo("accountListId", accountListId)
                .greaterThanOrEqualTo("eventDate", startDate)
                .lessThanOrEqualTo("endDate", endDate)
                .findAll()
                .size
        // eventDate <  start
        // start     <= endDate <= end
        count += realm.where(SharedGrowsnapData::class.java)
                .equalTo("accountListId", accountListId)
                .lessThan("eventDate", startDate)
                .greaterThanOrEqualTo("endDate", startDate)
                .lessThanOrEqualTo("endDate", endDate)
                .findAll()
                .size
        // start     <= eventDate <= end
        // endDate   >  end
        count += realm.where(SharedGrowsnapData::class.java)
                .equalTo("accountListId", accountListId)
                .greaterThanOrEqualTo("eventDate", startDate)
                .lessThanOrEqualTo("eventDate", endDate)
                .greaterThan("endDate", endDate)
                .findAll()
                .size
        return count
    }

    fun selectAllByEventDateRange(
            accountListId: Int,
            targetDate: Date
    ): List<SharedGrowsnapData> {
        // Returns rows whose span covers targetDate with both ends inclusive, so a row whose
        // eventDate or endDate equals targetDate is included. The earliest start comes first and,
        // for equal starts, the latest end.
        return realm.where(SharedGrowsnapData::class.java)
                .equalTo("accountListId", accountListId)
                .lessThanOrEqualTo("eventDate", targetDate)
                .greaterThanOrEqualTo("endDate", targetDate)
                .sort(arrayOf("eventDate", "endDate"),
                        arrayOf(Sort.ASCENDING, Sort.DESCENDING))
                .findAll()
                .map { SharedGrowsnapData.copyData(it) }
    }

    /** insert---------------------------------------------------------- */

    fun insertOrUpdateNoTransaction(
            sharedGrowsnapData: SharedGrowsnapData
    ) {
        // Removes every stored row with this accountGrowsnapId before copying the given object in,
        // so no older row with that id is left beside it. No transaction is opened here, so the
        // caller must already be inside a Realm write transaction.
        realm.where(SharedGrowsnapData::class.java)
                .equalTo("accountGrowsnapId",
                        sharedGrowsnapData.accountGrowsnapId)
                .findAll()
                .deleteAllFromRealm()
        realm.copyToRealmOrUpdate(
                sharedGrowsnapData)
    }

    /** delete---------------------------------------------------------- */

    fun delete(
            accountGrowsnapId: Int,
            transaction: Boolean = true
    ) {
        // With transaction true, the delete runs in its own executeTransaction. With false, the
        // caller must already hold a write transaction, as when update(dataList) calls it. Only
        // the first matching row is removed, and an id with no row does nothing.
        if (transaction) {
            realm.executeTransaction {
                realm.where(SharedGrowsnapData::class.java)
                        .equalTo("accountGrowsnapId", accountGrowsnapId)
                        .findFirst()
                        ?.deleteFromRealm()
            }
        } else {
            realm.where(SharedGrowsnapData::class.java)
                    .equalTo("accountGrowsnapId", accountGrowsnapId)
                    .findFirst()
                    ?.deleteFromRealm()
        }
    }

    fun deleteAll(
            transaction: Boolean = true
    ) {
        // Removes every SharedGrowsnapData row for all accounts; the transaction flag works the
        // same way as in delete.
        if (transaction) {
            realm.executeTransaction { it.delete(SharedGrowsnapData::class.java) }
        } else {
            realm.delete(SharedGrowsnapData::class.java)
        }
    }

    /** update---------------------------------------------------------- */

    fun update(
            dataList: List<SharedGrowsnapData>
    ) {
        // Syncs the stored table to dataList by accountGrowsnapId and opens no transaction itself,
        // so it must be called inside one. For stored ids 1, 2, 3 and incoming ids 2, 3, 4, it
        // inserts 4, overwrites 2 and 3 field by field, then deletes 1.
        selectUpdateAll()
                .let {
                    // When the table is empty, every incoming item is simply inserted.
                    if (it.isNullOrEmpty()) {
                        dataList.forEach {
                            insertOrUpdateNoTransaction(it)
                        }
                    } else {
                        // An empty incoming list clears the whole table, including rows of every
                        // account.
                        if (dataList.isEmpty()) {
                            deleteAll(false)
                        } else {
                            // The stored keys are captured before any insert, so newly inserted
                            // items are not mistaken for existing rows in the update step.
                            it.map { it.accountGrowsnapId }.let { oldKeyList ->
                                dataList.filter {
                                    !oldKeyList.contains(it.accountGrowsnapId)
                                }.forEach {
                                    insertOrUpdateNoTransaction(it)
                                }
                                dataList.filter {
                                    oldKeyList.contains(it.accountGrowsnapId)
                                }.forEach {
                                    update(it.accountGrowsnapId, it)
                                }
                                // Stored rows whose id is missing from dataList are deleted. Rows
                                // inserted just above appear in newKeyList and so are kept.
                                dataList.map { it.accountGrowsnapId }
                                        .let { newKeyList ->
                                            it.filter {
                                                !newKeyList.contains(it.accountGrowsnapId)
                                            }.forEach {
                                                delete(it.accountGrowsnapId, false)
                                            }
                                        }
                            }
                        }
                    }
                }
    }

    fun update(
            accountGrowsnapId: Int,
            data: SharedGrowsnapData
    ) {
        // Fetches the managed object with isCopy false so each assignment writes straight to the
        // database; if no row has this id, nothing happens. accountGrowsnapId itself is never
        // reassigned, and any field not listed below keeps its stored value.
        select(accountGrowsnapId, false)
                ?.let {
                    it.accountListId = data.accountListId
                    it.connectAccountName = data.connectAccountName
                    it.connectAccountS3Dir = data.connectAccountS3Dir
                    it.registerDate = data.registerDate
                    it.updateDate = data.updateDate
                    it.niShareDate = data.niShareDate
                    it.designCategoriesId = data.designCategoriesId
                    it.type = data.type
                    it.title = data.title
                    it.eventDate = data.eventDate
                    it.endDate = data.endDate
                    it.gsThumbnail = data.gsThumbnail
                    it.movie = data.movie
                    it.movieThumbnail = data.movieThumbnail
                    it.audio = data.audio
                    it.message = data.message
                    it.weather = data.weather
                    it.place = data.place
                    it.maskChangeFlg = data.maskChangeFlg
                    it.gsThumbnailFile = data.gsThumbnailFile
                    it.movieFile = data.movieFile
                    it.movieThumbnail_file = data.movieThumbnail_file
                    it.audioFile = data.audioFile
                    it.name = data.name
                    it.age = data.age
                    it.ageMonth = data.ageMonth
                    it.reaction = data.reaction
                    it.tagSearch = data.tagSearch
                    it.saveFlg = data.saveFlg
                }
    }

}
