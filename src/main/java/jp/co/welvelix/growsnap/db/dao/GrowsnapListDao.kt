/*
 * Reads and writes GrowsnapListData rows in the injected Realm, mostly filtered by accountListId
 * and sorted newest first by eventDate or updateDate, with accountGrowsnapId breaking ties. Most
 * read methods return detached copies made by GrowsnapListData.copyData, so callers can keep them
 * apart from the Realm. select and selectAll with isCopy=false, and selectUpdateAll, return
 * managed objects instead. The bulk update(dataList) brings the stored rows in line with a given
 * list by inserting, overwriting fields and deleting. It opens no transaction itself, so the
 * caller must already be in one. The period queries find items whose eventDate..endDate span
 * touches a date range or contains a date.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import io.realm.Sort
import io.realm.kotlin.oneOf
import jp.co.welvelix.growsnap.db.model.GrowsnapListData
import java.util.Date
import javax.inject.Inject

/**
 * Every query and write goes through the single injected Realm, so calls must come from the thread
 * that owns that instance.
 */
class GrowsnapListDao @Inject constructor(private val realm: Realm) {

    /**
     * GrowsnapListDataから該当データを取得
     */
    fun select(accountGrowsnapId: Int, isCopy: Boolean = true): GrowsnapListData? {
        // findFirst gives null when no row has this id, and the method then returns null.
        val data = realm.where(GrowsnapListData::class.java)
            .equalTo("accountGrowsnapId", accountGrowsnapId)
            .findFirst() ?: return null

        // With isCopy=false the caller gets the managed row, and any change to it has to happen
        // inside a write transaction. update(accountGrowsnapId, data) depends on this path.
        return if (isCopy) {
            GrowsnapListData.copyData(data)
        } else {
            data
        }
    }

    fun selectAll(accountListId: Int, isCopy: Boolean = true): List<GrowsnapListData>? {
        val results = realm.where(GrowsnapListData::class.java)
            .equalTo("accountListId", accountListId)
            .findAll() ?: return null

        // With isCopy=false the query results are returned as they are, without being copied.
        return if (isCopy) {
            results.map { GrowsnapListData.copyData(it) }
        } else {
            results
        }
    }

    /**
     * Returns managed rows of every account list, not just one. update(dataList) treats this as
     * the full stored set.
     */
    fun selectUpdateAll(): List<GrowsnapListData> {
        return realm.where(GrowsnapListData::class.java).findAll()
    }

    /**
     * GrowsnapListDataからaccountListIdに紐づく、eventDate降順、accountGrowsnapId降順のデータを取得する
     */
    fun selectSortByEventDate(accountListId: Int, arrayId: IntArray? = null): List<GrowsnapListData>? {
        // Only a non-null, non-empty arrayId limits the ids. A null or empty array means no id
        // filter at all, not "match nothing". For example, arrayId=[3,7] returns only ids 3 and 7
        // within the list.
        val results = if (arrayId != null && arrayId.isNotEmpty()) {
            // Ties on eventDate are broken by the higher id. For example, ids 5 and 9 on the same
            // date come out as 9, then 5.
            realm.where(GrowsnapListData::class.java)
                .equalTo("accountListId", accountListId)
                .oneOf("accountGrowsnapId", arrayId.toTypedArray())
                .sort(arrayOf("eventDate", "accountGrowsnapId"), arrayOf(Sort.DESCENDING, Sort.DESCENDING))
                .findAll()
        } else {
            realm.where(GrowsnapListData::class.java)
                .equalTo("accountListId", accountListId)
                .sort(arrayOf("eventDate", "accountGrowsnapId"), arrayOf(Sort.DESCENDING, Sort.DESCENDING))
                .findAll()
        }

        return if (results == null) {
            null
        } else {
            // Copying each row into a plain ArrayList detaches the result from the Realm.
            val list = ArrayList<GrowsnapListData>()
            results.forEach { list.add(GrowsnapListData.copyData(it)) }
            list
        }
    }


    /**
     * GrowsnapListDataから更新日が新しい順のデータを取得する
     */
    fun selectSortByUpdateDate(accountListId: Int, arrayId: IntArray? = null): List<GrowsnapListData>? {
        // Same filtering as selectSortByEventDate, but ordered by updateDate descending, then id
        // descending.
        val results = if (arrayId != null && arrayId.isNotEmpty()) {
            realm.where(GrowsnapListData::class.java)
                .equalTo("accountListId", accountListId)
                .oneOf("accountGrowsnapId", arrayId.toTypedArray())
                .sort(arrayOf("updateDate", "accountGrowsnapId"), arrayOf(Sort.DESCENDING, Sort.DESCENDING))
                .findAll()
        } else {
            realm.where(GrowsnapListData::class.java)
                .equalTo("accountListId", accountListId)
                .sort(arrayOf("updateDate", "accountGrowsnapId"), arrayOf(Sort.DESCENDING, Sort.DESCENDING))
                .findAll()
        }

        return if (results == null) {
            null
        } else {
            val list = ArrayList<GrowsnapListData>()
            results.forEach { list.add(GrowsnapListData.copyData(it)) }
            list
        }
    }


    /**
     * GrowsnapListDataから保存済みのデータ数を取得
     */
    fun countGsData(accountListId: Int): Int {
        // Counts only rows with saveFlg == 1 in this list. Rows with any other value are left out.
        val results = realm.where(GrowsnapListData::class.java)
            .equalTo("accountListId", accountListId)
            .equalTo("saveFlg", 1)
            .findAll()

        return results.size
    }

    //タグ検索(検索したタグIDのあるgrowsnapデータすべてを取得)
    fun selectDataFromTagId(accountListId: Int, tagId: Int): List<GrowsnapListData>? {
        // tagSearch wraps each tag id in braces, so the pattern "*{12}*" matches "{3}{12}". It
        // does not match "{112}", because the brace must sit right before the digits.
        val results = realm.where(GrowsnapListData::class.java)
            .equalTo("accountListId", accountListId)
            .like("tagSearch", "*{" + tagId + "}*")
            .sort("eventDate", Sort.DESCENDING, "accountGrowsnapId", Sort.DESCENDING)
            .findAll()

        var tagDataList : MutableList<GrowsnapListData>? = null
        if(results != null) {
            // mapTo fills a mutable ArrayList with detached copies.
            tagDataList = results.mapTo(ArrayList()) { GrowsnapListData.copyData(it) }
        }

        return tagDataList
    }

    //タグ検索(検索したタグIDのあるgrowsnapデータすべてを撮影日降順で取得)
    fun selectByTagIdSortByEventDate(accountListId: Int, tagId: Int): List<GrowsnapListData>? {
        // Same tag match as selectDataFromTagId, with the same eventDate-then-id descending order.
        val results = realm.where(GrowsnapListData::class.java)
            .equalTo("accountListId", accountListId)
            .like("tagSearch", "*{" + tagId + "}*")
            .sort(arrayOf("eventDate", "accountGrowsnapId"), arrayOf(Sort.DESCENDING, Sort.DESCENDING))
            .findAll()

        var tagDataList : List<GrowsnapListData>? = null
        if(results != null) {
            val list = ArrayList<GrowsnapListData>()
            results.forEach { list.add(GrowsnapListData.copyData(it)) }
            tagDataList = list
        }

        return tagDataList
    }

    //タグ検索(検索したタグIDのあるgrowsnapデータすべてを更新日降順で取得)
    fun selectByTagIdSortByUpdateDate(accountListId: Int, tagId: Int): List<GrowsnapListData>? {
        // Same tag match, but ordered by updateDate descending, then id descending.
        val results = realm.where(GrowsnapListData::class.java)
            .equalTo("accountListId", accountListId)
            .like("tagSearch", "*{" + tagId + "}*")
            .sort(arrayOf("updateDate", "accountGrowsnapId"), arrayOf(Sort.DESCENDING, Sort.DESCENDING))
            .findAll()

        var tagDataList : List<GrowsnapListData>? = null
        if(results != null) {
            val list = ArrayList<GrowsnapListData>()
            results.forEach { list.add(GrowsnapListData.copyData(it)) }
            tagDataList = list
        }

        return tagDataList
    }

    /**
     * 指定月のGrowSnapを取得
     */
    fun selectAllByEventDateOfMonth(accountListId: Int, startDate: Date, endDate: Date): List<GrowsnapListData> {
        // between includes both startDate and endDate. The sort is eventDate ascending only, with
        // no id tie-break.
        val results = realm.where(GrowsnapListData::class.java)
            .equalTo("accountListId", accountListId)
            .between("eventDate", startDate, endDate)
            .sort("eventDate")
            .findAll()

        val list = ArrayList<GrowsnapListData>()
        results.forEach { list.add(GrowsnapListData.copyData(it)) }
        return list
    }

    /**
     * 指定日のGrowSnapを取得
     */
    fun selectAllByEventDate(accountListId: Int, date: Date): List<GrowsnapListData> {
        // This is an exact equality test on the stored Date, so the time part must match too. A
        // date at 10:00 will not find a row stored at midnight.
        val results = realm.where(GrowsnapListData::class.java)
            .equalTo("accountListId", accountListId)
            .equalTo("eventDate", date)
            .findAll()

        val list = ArrayList<GrowsnapListData>()
        results.forEach { list.add(GrowsnapListData.copyData(it)) }
        return list
    }

    //指定期間にかかるgrowsnapを取得
    fun selectAllByMonthRange(accountListId: Int, startDate: Date, endDate: Date): List<GrowsnapListData> {
        val list = ArrayList<GrowsnapListData>()
        // First narrows to the account list, then queries those results with four OR'd groups. The
        // groups are: starts before and ends after the range; starts before and ends inside it;
        // starts and ends inside it; starts inside and ends after. For example, with range Jun
        // 1–Jun 30, an item from May 20 to Jun 5 matches the second group.
        val results = realm.where(GrowsnapListData::class.java)
            .equalTo("accountListId", accountListId)
            .findAll()
        .where()
        .beginGroup()
            .lessThan("eventDate", startDate)
            .greaterThan("endDate", endDate)
        .endGroup()
        .or()
        .beginGroup()
            .lessThan("eventDate", startDate)
            .greaterThanOrEqualTo("endDate", startDate)
            .lessThanOrEqualTo("endDate", endDate)
        .endGroup()
        .or()
        .beginGroup()
            .greaterThanOrEqualTo("eventDate", startDate)
            .lessThanOrEqualTo("endDate", endDate)
        .endGroup()
        .or()
        .beginGroup()
            .greaterThanOrEqualTo("eventDate", startDate)
            .lessThanOrEqualTo("eventDate", endDate)
            .greaterThan("endDate", endDate)
        .endGroup()
        .sort(arrayOf("eventDate", "endDate"), arrayOf(Sort.ASCENDING, Sort.DESCENDING))
        .findAll()

        // The results are copied so the returned list is detached.
        results.forEach { list.add(GrowsnapListData.copyData(it)) }
        return list
    }

    //指定期間にかかるgrowsnapの数を取得
    fun countAllByMonthRange(accountListId: Int, startDate: Date, endDate: Date): Int {
        // Runs the same four groups as selectAllByMonthRange as separate queries and adds up their
        // sizes. The groups never overlap: eventDate splits them at startDate, and endDate splits
        // them at startDate or endDate. So no item is counted twice, and the total equals the
        // length of selectAllByMonthRange's result.
        var eventDateLessThanStart = 0
        var haveStartEnd = 0
        var startBetweenEnd = 0
        var eventDateBetweenEnd = 0

        eventDateLessThanStart = realm.where(GrowsnapListData::class.java)
            .equalTo("accountListId", accountListId)
            .lessThan("eventDate", startDate)
            .greaterThan("endDate", endDate)
            .findAll().size
        // This count is the "starts and ends inside the range" group.
        haveStartEnd = realm.where(GrowsnapListData::class.java)
            .equalTo("accountListId", accountListId)
            .greaterThanOrEqualTo("eventDate", startDate)
            .lessThanOrEqualTo("endDate", endDate)
            .findAll().size
        startBetweenEnd = realm.where(GrowsnapListData::class.java)
            .equalTo("accountListId", accountListId)
            .lessThan("eventDate", startDate)
            .greaterThanOrEqualTo("endDate", startDate)
            .lessThanOrEqualTo("endDate", endDate)
            .findAll().size
        eventDateBetweenEnd = realm.where(GrowsnapListData::class.java)
            .equalTo("accountListId", accountListId)
            .greaterThanOrEqualTo("eventDate", startDate)
            .lessThanOrEqualTo("eventDate", endDate)
            .greaterThan("endDate", endDate)
            .findAll().size

        return eventDateLessThanStart + haveStartEnd + startBetweenEnd + eventDateBetweenEnd
    }

    //指定日を含むgrowsnapを取得
    fun selectAllByEventDateRange(accountListId: Int, targetDate: Date): List<GrowsnapListData> {
        // Both ends are inclusive, so an item from Jun 1 to Jun 3 matches targetDate Jun 1, Jun 2
        // or Jun 3. Items with the same start come longest first, since endDate sorts descending.
        val results = realm.where(GrowsnapListData::class.java)
            .equalTo("accountListId", accountListId)
            .lessThanOrEqualTo("eventDate", targetDate)
            .greaterThanOrEqualTo("endDate", targetDate)
            .sort(arrayOf("eventDate", "endDate"), arrayOf(Sort.ASCENDING, Sort.DESCENDING))
            .findAll()

        val list = ArrayList<GrowsnapListData>()
        results.forEach { list.add(GrowsnapListData.copyData(it)) }
        return list
    }

    /**
     * GrowSnapを保存します(トランザクションを行わないDB操作なので個別にトランザクションをとる必要があります)
     */
    fun insertOrUpdateNoTransaction(growsnapListData: GrowsnapListData) {
        // Any existing row with this id is removed before the copy, so the stored row is replaced
        // whole rather than merged. This must run inside the caller's write transaction.
        val results = realm.where(GrowsnapListData::class.java)
            .equalTo("accountGrowsnapId", growsnapListData.accountGrowsnapId)
            .findAll()
        results.deleteAllFromRealm()

        realm.copyToRealmOrUpdate(growsnapListData)
    }

    /**
     * With transaction=false the caller must already hold a write transaction. An unknown id does
     * nothing.
     */
    fun delete(accountGrowsnapId: Int, transaction: Boolean = true) {
        if(transaction){
            realm.executeTransaction {
                val data = realm.where(GrowsnapListData::class.java)
                    .equalTo("accountGrowsnapId", accountGrowsnapId)
                    .findFirst()
                data?.deleteFromRealm()
            }
        } else {
            val data = realm.where(GrowsnapListData::class.java)
                .equalTo("accountGrowsnapId", accountGrowsnapId)
                .findFirst()
            data?.deleteFromRealm()
        }
    }

    /**
     * Deletes every GrowsnapListData row, whatever its accountListId.
     */
    fun deleteAll(transaction: Boolean = true) {
        if(transaction){
            realm.executeTransaction {
                it.delete(GrowsnapListData::class.java)
            }
        } else {
            realm.delete(GrowsnapListData::class.java)
        }
    }

    /**
     * データ更新(insert or update or delete)
     */
    fun update(dataList: List<GrowsnapListData>) {
        // Compares against all stored rows across all account lists. For example, stored {1,2,3}
        // and dataList {2,3,4} gives: insert 4, update 2 and 3, delete 1. Stored ids that are
        // missing from dataList are deleted even if they belong to another list.
        val existsDataList = selectUpdateAll()
        // An empty store means every given item is new.
        if(existsDataList.isNullOrEmpty()) {  //DBにデータがない場合はすべてinsert
            dataList.forEach { insertOrUpdateNoTransaction(it) }

        } else if (dataList.isEmpty()) {  //渡されたデータが空の場合はすべて削除
            // Uses deleteAll(false) because the caller's transaction is already open.
            deleteAll(false)
        } else {
            //新規データ挿入
            val existsDataIdList = existsDataList.map { it.accountGrowsnapId }
            dataList.filter { !existsDataIdList.contains(it.accountGrowsnapId) }.forEach {
                insertOrUpdateNoTransaction(it)
            }
            //データ更新
            dataList.filter { existsDataIdList.contains(it.accountGrowsnapId) }.forEach {
                update(it.accountGrowsnapId, it)
            }
            //データ削除
            val dataIdList = dataList.map { it.accountGrowsnapId }
            // Uses delete(false) for the same reason as deleteAll(false): the caller's transaction
            // is already open.
            existsDataList.filter { !dataIdList.contains(it.accountGrowsnapId) }.forEach {
                delete(it.accountGrowsnapId, false)
            }
        }
    }

    /**
     * データ更新
     */
    fun update(accountGrowsnapId: Int, data: GrowsnapListData) {
        // Writes straight onto the managed row, so the caller must be inside a write transaction.
        // An unknown id does nothing. The row's own accountGrowsnapId is not changed.
        select(accountGrowsnapId, false)?.let {
            it.accountListId = data.accountListId
            it.registerDate = data.registerDate
            it.updateDate = data.updateDate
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
            it.niShareAccountList = data.niShareAccountList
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

    /**
     * Opens its own transaction on the row's Realm. An unknown id does nothing.
     */
    fun updateShareAccounts(accountGrowsnapId: Int, shareAccountIdList: List<Int>) {
        select(accountGrowsnapId, false)?.let {
            // Clearing first and then adding leaves niShareAccountList equal to
            // shareAccountIdList, in the same order. An empty list removes every share.
            it.realm.executeTransaction { _ ->
                it.niShareAccountList.clear()
                shareAccountIdList.forEach { accountId ->
                    it.niShareAccountList.add(accountId)
                }
            }
        }
    }
}
