/*
 * Maps growsnap records between the API model and a Realm table keyed by accountGrowsnapId, and
 * wraps the reads, writes and deletes on that table. The secondary constructor turns a
 * GrowsnapModel into an unmanaged object, building photo and tag child objects and a tagSearch
 * string, and upsert then writes the row and those children in one transaction. The query methods
 * return detached copies made by copyData, so callers get plain objects instead of live Realm
 * rows, and those copies leave photos and tags empty. needUpdateThumbnail reads a stored row the
 * same way and compares it with a partial model.
 */
package jp.co.welvelix.growsnap.db.model

import android.text.TextUtils

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.Sort
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import jp.co.welvelix.growsnap.api.model.GrowsnapModel
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.common.RealmWrapper

/**
 * Realm needs a no-argument constructor; the empty primary constructor supplies it, and the
 * secondary constructor calls it before filling the fields.
 */
open class GrowsnapListData()
    : RealmObject(),
    GrowsnapData {

    /**
     * Primary key, left at -1 until a model is converted; upsert, selectAt and delete find rows by
     * this value.
     */
    @PrimaryKey
    final override var accountGrowsnapId: Int = -1
    final override var accountListId: Int = -1
    final override var registerDate: Date? = null
    final override var updateDate: Date? = null
    final override var designCategoriesId: Int? = null
    final override var type: Int = 1
    final override var title: String? = null
    final override var eventDate: Date? = null
    final override var endDate: Date? = null
    final override var gsThumbnail: String? = null
    final override var movie: String? = null
    final override var movieThumbnail: String? = null
    final override var audio: String? = null
    final override var message: String? = null
    final override var weather: String = ""
    final override var place: String? = null
    final override var maskChangeFlg: Int? = null
    /**
     * Stored Realm list of share account ids, filled by the constructor with each element of the
     * model's list converted by toInt().
     */
    var niShareAccountList: RealmList<Int> = RealmList()
    final override var gsThumbnailFile: String? = null
    final override var movieFile: String? = null
    final override var movieThumbnail_file: String? = null
    final override var audioFile: String? = null
    final override var name: String? = null
    final override var age: String? = null
    final override var ageMonth: String? = null
    final override var reaction: Int = 0
    final override var saveFlg: Int = 1

    /**
     * Realm ignores these two lists, so only the constructor fills them; upsert writes their
     * entries as separate rows, and neither copyData fills them.
     */
    @Ignore
    final override var photos: ArrayList<GrowsnapListPhotoData> = ArrayList()
    @Ignore
    final override var tags: ArrayList<GrowsnapListTagData> = ArrayList()

    final override var tagSearch: String? = null

    /**
     * 新しくグロースナップを作成するとき用のコンストラクタ
     */
    constructor(
        accountListId: Int? = null,
        growsnapModel: GrowsnapModel? = null
    ) : this() {
        // When either argument is null the object keeps every field default and stays an empty
        // unmanaged instance.
        if (accountListId == null || growsnapModel == null) return

        // The date-only pattern is used for event_date and end_date, the date-time pattern for
        // register_date and update_date.
        val inputDate = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
        val inputDateTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN)

        // 変換
        this.accountListId = accountListId
        // Must be set before the photo and tag loops below, which pass this.accountGrowsnapId to
        // each child object.
        this.accountGrowsnapId = growsnapModel.account_growsnap_id
        // Unlike the two event dates below, these parses are not wrapped, so a ParseException from
        // a malformed update or register date propagates out of the constructor.
        this.updateDate = inputDateTime.parse(growsnapModel.update_date)
        this.registerDate = inputDateTime.parse(growsnapModel.register_date)
        this.designCategoriesId = growsnapModel.design_categories_id
        this.type = growsnapModel.type
        this.title = growsnapModel.title
        // A missing or unparsable event or end date becomes null instead of stopping the
        // conversion.
        this.eventDate = try { inputDate.parse(growsnapModel.event_date) } catch (e: Exception) { null }
        this.endDate = try { inputDate.parse(growsnapModel.end_date) } catch (e: Exception) { null }
        this.gsThumbnail = growsnapModel.gs_thumbnail
        this.movie = growsnapModel.movie
        this.movieThumbnail = growsnapModel.movie_thumbnail
        this.audio = growsnapModel.audio
        this.message = growsnapModel.message
        this.weather = growsnapModel.weather
        this.place = growsnapModel.place
        this.maskChangeFlg = growsnapModel.mask_change_flg
        // apiモデルから変換
        growsnapModel.niShareAccountList.forEach {
            this.niShareAccountList.add(it.toInt())
        }
        this.gsThumbnailFile = growsnapModel.gs_thumbnail_file
        this.movieFile = growsnapModel.movie_file
        this.movieThumbnail_file = growsnapModel.movie_thumbnail_file
        this.audioFile = growsnapModel.audio_file
        this.name = growsnapModel.name
        this.age = growsnapModel.age
        this.ageMonth = growsnapModel.age_month
        this.reaction = growsnapModel.reaction
        this.saveFlg = growsnapModel.save_flg
        growsnapModel.photos?.forEach {
            this.photos.add(GrowsnapListPhotoData(accountListId, accountGrowsnapId, it))
        }
        val tagIdList = arrayListOf<String>()
        growsnapModel.tag?.forEach {
            tagIdList.add(it.account_tag_id.toString())
            this.tags.add(GrowsnapListTagData(accountListId, accountGrowsnapId, it))
        }
        // Each tag id is wrapped in braces and the results are joined with commas, so ids 3 and 12
        // give "{3},{12}"; selectDataFromChild depends on the braces, so a search for 1 matches
        // "{1}" but not "{12}".
        this.tagSearch = tagIdList.joinToString(",") { "{$it}" }
    }

    /**
     * Deletes any stored row with the same id, writes this object, then writes each photo and tag,
     * all in one transaction so they commit together. An object returned by copyData has empty
     * photos and tags, so upserting it writes only the main row.
     */
    open fun upsert(db: RealmWrapper) {
        db.executeTransaction {
            db.where(GrowsnapListData::class.java).equalTo("accountGrowsnapId", this.accountGrowsnapId).findAll().deleteAllFromRealm()
            it.copyToRealmOrUpdate(this)
            // The child upserts run inside this block because they open no transaction of their
            // own and rely on the one already open here.
            this.photos?.forEach { photo -> photo.upsertNoTransaction(db) }
            this.tags?.forEach { tag -> tag.upsertNoTransaction(db) }
        }
    }

    /**
     * accountListId のデータを全て取得し ArrayList を返す。
     * データは copyData() によって deepCopy して渡される。
     * accountListId が null だと全探索する
     * 使う側はトランザクションを閉じる前に匿名関数などでデータを変更 notify するなどで対応する必要あり
     */
    open fun select(db: RealmWrapper, accountListId: Int? = null): List<GrowsnapListData> {
        val ret = arrayListOf<GrowsnapListData>()
        // When accountListId is null the query has no filter and every stored row is returned; no
        // sort is applied in either case.
        val realmResult = accountListId?.let {
            db.where(GrowsnapListData::class.java).equalTo("accountListId", accountListId).findAll()
        } ?: db.where(GrowsnapListData::class.java).findAll()
        realmResult.forEach { ret.add(copyData(it)) }
        return ret
    }

    /**
     * accountListId のデータ数を返す
     */
    open fun countGsData(db: RealmWrapper, accountListId: Int?): Int {
        val realmResult = db.where(GrowsnapListData::class.java).equalTo("accountListId", accountListId).findAll()
        return realmResult.size
    }

    /**
     * childId が含まれているGsのみ取得
     */
    open fun selectDataFromChild(db: RealmWrapper, accountListId: Int?, childId: Int?): List<GrowsnapListData> {
        val ret = arrayListOf<GrowsnapListData>()
        // Matches rows whose tagSearch contains "{childId}" and orders them by latest eventDate
        // first, breaking ties by higher accountGrowsnapId.
        val realmResult = db.where(GrowsnapListData::class.java)
            .like("tagSearch", "*{$childId}*")
            .sort("eventDate", Sort.DESCENDING, "accountGrowsnapId", Sort.DESCENDING)
            .findAll()
        realmResult.forEach { ret.add(copyData(it)) }
        return ret
    }

    /**
     * accountGrowsnapId のデータをを返す。
     * データは copyData() によって deepCopy して渡される。
     * 使う側はトランザクションを閉じる前に匿名関数などでデータを変更 notify するなどで対応する必要あり
     */
    open fun selectAt(db: RealmWrapper, accountGrowsnapId: Int): GrowsnapListData? {
        // Since accountGrowsnapId is the primary key, findFirst gives the single match or null.
        val result = db.where(GrowsnapListData::class.java).equalTo("accountGrowsnapId", accountGrowsnapId).findFirst()
        return if (result != null) copyData(result) else null
    }

    /**
     * 引数のdataに格納されている値をコピーする。
     * これを利用することによってTransactionの外に変数を定義する必要がなくなる
     * Ignoreの値はコピーされない点に注意
     */
    open fun copyData(data: GrowsnapListData): GrowsnapListData {
        // saveFlg is not copied here, so the copy keeps its default of 1; select,
        // selectDataFromChild and selectAt call this member function, not the companion one.
        val ret = GrowsnapListData()
        ret.accountListId = data.accountListId
        ret.accountGrowsnapId = data.accountGrowsnapId
        ret.registerDate = data.registerDate
        ret.updateDate = data.updateDate
        ret.designCategoriesId = data.designCategoriesId
        ret.type = data.type
        ret.title = data.title
        ret.eventDate = data.eventDate
        ret.endDate = data.endDate
        ret.gsThumbnail = data.gsThumbnail
        ret.movie = data.movie
        ret.movieThumbnail = data.movieThumbnail
        ret.audio = data.audio
        ret.message = data.message
        ret.weather = data.weather
        ret.place = data.place
        ret.maskChangeFlg = data.maskChangeFlg
        // The list is assigned as is, so the copy refers to the same RealmList object as the
        // source.
        ret.niShareAccountList = data.niShareAccountList
        ret.gsThumbnailFile = data.gsThumbnailFile
        ret.movieFile = data.movieFile
        ret.movieThumbnail_file= data.movieThumbnail_file
        ret.audioFile = data.audioFile
        ret.name = data.name
        ret.age = data.age
        ret.ageMonth = data.ageMonth
        ret.reaction = data.reaction
        ret.tagSearch = data.tagSearch
        return ret
    }

    /**
     * 全削除
     */
    open fun deleteAll(db: RealmWrapper, transaction: Boolean = true) {
        // Pass transaction = false only when the caller already has a transaction open, since this
        // branch deletes without opening one.
        if (transaction) db.executeTransaction { it.delete(GrowsnapListData::class.java) }
        else db.delete(GrowsnapListData::class.java)
    }

    /**
     * accountGrowsnapId のデータをDBから消す。
     */
    open fun delete(db: RealmWrapper, accountGrowsnapId: Int) {
        db.executeTransaction {
            // At most one row can match the primary key, and an unknown id leaves the table
            // unchanged.
            val result = db.where(GrowsnapListData::class.java).equalTo("accountGrowsnapId", accountGrowsnapId).findFirst()
            result?.deleteFromRealm()
        }
    }

    /**
     * サムネイル画像の更新が必要かどうか確認
     */
    open fun needUpdateThumbnail(db: RealmWrapper, accountGrowsnapId: Int, growsnapModel: GrowsnapModelPartial): Boolean {
        // Starts as true, so an id with no stored row reports that the thumbnail needs updating;
        // only a stored row whose title, dates and place all match the model turns it to false.
        var existChange = true
        selectAt(db, accountGrowsnapId)?.let {
            // サーバー側のdateフォーマットに合わせる
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
            // Dates are compared as yyyy-MM-dd strings, because the server sends event_date and
            // end_date in that form; a missing date compares as "", as the edit dialog sends it.
            val formatEventDate = it.eventDate?.let { d -> format.format(d) } ?: ""
            val formatEndDate = it.endDate?.let { d -> format.format(d) } ?: ""
            // place の nullチェック
            val placeIsDifferent = if (!TextUtils.isEmpty(it.place) || !TextUtils.isEmpty(growsnapModel.place)) {
                it.place != growsnapModel.place
            } else { false }
            // サムネイル画像更新するために必要な情報に変更が無ければ false
            if (it.title == growsnapModel.title
                && formatEventDate == growsnapModel.event_date
                && formatEndDate == growsnapModel.end_date
                && !placeIsDifferent) {
                existChange = false
            }
        }
        return existChange
    }

    companion object {
        /**
         * 引数のdataに格納されている値をコピーする。saveFlg もコピーされる
         */
        fun copyData(data: GrowsnapListData): GrowsnapListData {
            // Same field-by-field copy as the member copyData, but it also carries saveFlg; photos
            // and tags stay empty here too.
            val ret = GrowsnapListData()
            ret.accountGrowsnapId = data.accountGrowsnapId
            ret.accountListId = data.accountListId
            ret.registerDate = data.registerDate
            ret.updateDate = data.updateDate
            ret.designCategoriesId = data.designCategoriesId
            ret.type = data.type
            ret.title = data.title
            ret.eventDate = data.eventDate
            ret.endDate = data.endDate
            ret.gsThumbnail = data.gsThumbnail
            ret.movie = data.movie
            ret.movieThumbnail = data.movieThumbnail
            ret.audio = data.audio
            ret.message = data.message
            ret.weather = data.weather
            ret.place = data.place
            ret.maskChangeFlg = data.maskChangeFlg
            ret.niShareAccountList = data.niShareAccountList
            ret.gsThumbnailFile = data.gsThumbnailFile
            ret.movieFile = data.movieFile
            ret.movieThumbnail_file = data.movieThumbnail_file
            ret.audioFile = data.audioFile
            ret.name = data.name
            ret.age = data.age
            ret.ageMonth = data.ageMonth
            ret.reaction = data.reaction
            ret.tagSearch = data.tagSearch
            ret.saveFlg = data.saveFlg
            return ret
        }
    }
}
