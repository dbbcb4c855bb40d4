/*
 * Stores, as a Realm object, a growsnap entry that another account has shared into an account
 * list. The secondary constructor builds it from an API `GrowsnapModel`: it copies the plain
 * fields, parses the date strings, builds photo entries and flattens tag IDs into a search string.
 * `copyData` makes a fresh instance from an existing one, and `convertGrowsnapData` maps one into
 * a `GrowsnapListData`. `photos` and `tags` are marked `@Ignore`, so they are never written to
 * Realm. `accountGrowsnapId` is the primary key, so there can be at most one stored row per source
 * growsnap ID.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.co.welvelix.growsnap.api.model.GrowsnapModel

/**
 * The suppression is needed because the member `movieThumbnail_file` breaks the usual property
 * naming rule.
 */
@Suppress("PropertyName")
open class SharedGrowsnapData() : RealmObject(), GrowsnapData {

    /** 共有先アカウントリストID */
    override var accountListId: Int = -1

    /** 共有先アカウントリスト名 */
    var connectAccountName: String? = null
    /** 共有元アカウントS3フォルダ名 */
    var connectAccountS3Dir: String? = null

    /** 共有元アカウントGSID */
    @PrimaryKey
    override var accountGrowsnapId: Int = -1
    /** 登録日 */
    override var registerDate: Date? = null
    /** 更新日 */
    override var updateDate: Date? = null
    /** 新着共有日 */
    var niShareDate: Date? = null
    /** ファーストグラスカテゴリID */
    override var designCategoriesId: Int? = null//親カテゴリID
    /** 0:日付 / 1:カスタムテキストイベント / 2:カスタムテキスト連続 */
    override var type: Int = 1
    /** タイトル */
    override var title: String? = null
    /** イベント開始日 */
    override var eventDate: Date? = null
    /** イベント終了日 */
    override var endDate: Date? = null
    /** サムネイル画像URL */
    override var gsThumbnail: String? = null
    /** 動画URL */
    override var movie: String? = null
    /** 動画サムネイルURL */
    override var movieThumbnail: String? = null
    /** ボイスURL */
    override var audio: String? = null
    /** メッセージ */
    override var message: String? = null
    /**
     * 天気
     * 1	/apps/customer/common/img/forecast/01.png	晴れ
     * 2	/apps/customer/common/img/forecast/02.png	曇り
     * 3	/apps/customer/common/img/forecast/03.png	雨
     * 4	/apps/customer/common/img/forecast/04.png	雪
     * 5	/apps/customer/common/img/forecast/05.png	雷
     * 6	/apps/customer/common/img/forecast/06.png	夕焼け
     * 7	/apps/customer/common/img/forecast/07.png	雪だるま
     */
    override var weather: String = ""
    /** 場所 */
    override var place: String? = null
    /** マスク作り直し */
    override var maskChangeFlg: Int? = null
    /** サムネイルファイル(動画有りではファイルIDが格納される 例："downloads/videos/blue_pink.zip") */
    override var gsThumbnailFile: String? = null
    /** 動画ファイル(動画有りではファイルIDが格納される 例："downloads/videos/blue_pink.zip") */
    override var movieFile: String? = null
    /** 動画サムネイルファイル*/
    override var movieThumbnail_file: String? = null
    /** ボイスファイル(動画有りではファイルIDが格納される 例：downloads/videos/korokorotanbourin.ogg") */
    override var audioFile: String? = null
    /** 名前 */
    override var name: String? = null
    /** 年齢 */
    override var age: String? = null
    /** 月齢 */
    override var ageMonth: String? = null
    /** リアクション数 */
    override var reaction: Int = 0
    /** タグ検索用カンマ区切り */
    override var tagSearch: String? = null
    /** 0:下書き / 1:保存 / 2:share単発時 */
    override var saveFlg: Int = 1

    /**
     * Realm does not persist this list, so it holds photos only in memory. The secondary
     * constructor is the only code here that fills it. Neither companion function copies it, so
     * their results start with an empty list.
     */
    @Ignore
    override var photos: ArrayList<GrowsnapListPhotoData> = ArrayList()

    @Ignore
    override var tags: ArrayList<GrowsnapListTagData> = ArrayList()

    /**
     * Realm needs the no-argument primary constructor. This constructor fills fields only when
     * both arguments are non-null. Otherwise every field keeps its default: accountListId -1,
     * accountGrowsnapId -1, type 1, saveFlg 1, weather "".
     */
    constructor(accountListId: Int? = null, sharedGrowsnapModel: GrowsnapModel? = null) : this() {

        // Event and end dates use a date-only pattern, while the update, register and share dates
        // use a date-time pattern. Both formatters are created fresh on each constructor call.
        val dateFormatYMD = SimpleDateFormat("yyyy-MM-dd" , Locale.JAPAN)
        val dateFormatYMDHIS = SimpleDateFormat("yyyy-MM-dd HH:mm:ss" , Locale.JAPAN)

        if (accountListId != null && sharedGrowsnapModel != null) {

            //共有先ユーザID
            this.accountListId = accountListId
            //共有元ユーザ名
            this.connectAccountName = sharedGrowsnapModel.connectAccountName
            //共有元S3フォルダ名
            this.connectAccountS3Dir = sharedGrowsnapModel.connectAccountS3Dir
            //共有元GSID
            this.accountGrowsnapId = sharedGrowsnapModel.account_growsnap_id
            // Unlike the event and end dates, these three parses are not wrapped in try. A
            // `ParseException` from an update, register or share date string that does not fit
            // yyyy-MM-dd HH:mm:ss propagates out of the constructor.
            this.updateDate = dateFormatYMDHIS.parse(sharedGrowsnapModel.update_date)
            this.registerDate = dateFormatYMDHIS.parse(sharedGrowsnapModel.register_date)
            this.niShareDate = dateFormatYMDHIS.parse(sharedGrowsnapModel.niShareDate)
            this.designCategoriesId = sharedGrowsnapModel.design_categories_id
            this.title = sharedGrowsnapModel.title
            // Any exception here, such as a missing or malformed date, is swallowed and leaves
            // eventDate null. endDate is handled the same way below.
            try {
                this.eventDate = dateFormatYMD.parse(sharedGrowsnapModel.event_date)
            } catch (ex: Exception) { }

            try {
                this.endDate = dateFormatYMD.parse(sharedGrowsnapModel.end_date)
            } catch (ex: Exception) { }

            this.gsThumbnail = sharedGrowsnapModel.gs_thumbnail
            this.movie = sharedGrowsnapModel.movie
            this.movieThumbnail = sharedGrowsnapModel.movie_thumbnail
            this.audio = sharedGrowsnapModel.audio
            this.message = sharedGrowsnapModel.message
            // The model's weather value is assigned directly, and weather is declared as a
            // non-null String.
            this.weather = sharedGrowsnapModel.weather
            this.place = sharedGrowsnapModel.place
            this.maskChangeFlg = sharedGrowsnapModel.mask_change_flg
            this.gsThumbnailFile = sharedGrowsnapModel.gs_thumbnail_file
            this.movieFile = sharedGrowsnapModel.movie_file
            this.movieThumbnail_file = sharedGrowsnapModel.movie_thumbnail_file
            this.audioFile = sharedGrowsnapModel.audio_file
            this.name = sharedGrowsnapModel.name
            this.age = sharedGrowsnapModel.age
            this.ageMonth = sharedGrowsnapModel.age_month
            this.reaction = sharedGrowsnapModel.reaction
            // `type` is not taken from the model, so an object built here keeps its default type
            // of 1.
            this.saveFlg = sharedGrowsnapModel.save_flg

            //写真情報
            sharedGrowsnapModel.photos?.forEach{
                // Each photo is keyed by the receiving list ID and the source growsnap ID that was
                // set just above. For that reason, accountGrowsnapId must be assigned before this
                // loop runs.
                val photo = GrowsnapListPhotoData(accountListId, this.accountGrowsnapId, it, true)
                this.photos.add(photo)
            }

            // タグ検索
            val tagIds: MutableList<String> = mutableListOf()
            // A null tag list is skipped by the safe call, as is an empty one. Either way
            // tagSearch ends up as an empty string, not null.
            sharedGrowsnapModel.tag?.forEach{
                tagIds.add(it.account_tag_id.toString())
            }
            // Each ID is wrapped in braces and the results are comma-joined. For example, tag IDs
            // 3 and 12 give "{3},{12}". A substring search for "{3}" therefore cannot match inside
            // "{13}".
            this.tagSearch = tagIds.joinToString(separator = ",") { "{${it}}" }
        }
    }

    companion object {
        /**
         * Returns a new instance built with the no-argument constructor and copies every persisted
         * field, including type and tagSearch. `photos` and `tags` are not copied and come back
         * empty.
         */
        fun copyData(original: SharedGrowsnapData): SharedGrowsnapData {
            return SharedGrowsnapData().apply {
                this.accountGrowsnapId = original.accountGrowsnapId
                this.accountListId = original.accountListId
                this.connectAccountName = original.connectAccountName
                this.connectAccountS3Dir = original.connectAccountS3Dir
                this.registerDate = original.registerDate
                this.updateDate = original.updateDate
                this.niShareDate = original.niShareDate
                this.designCategoriesId = original.designCategoriesId
                this.type = original.type
                this.title = original.title
                this.eventDate = original.eventDate
                this.endDate = original.endDate
                this.gsThumbnail = original.gsThumbnail
                this.movie = original.movie
                this.movieThumbnail = original.movieThumbnail
                this.audio = original.audio
                this.message = original.message
                this.weather = original.weather
                this.place = original.place
                this.maskChangeFlg = original.maskChangeFlg
                this.gsThumbnailFile = original.gsThumbnailFile
                this.movieFile = original.movieFile
                this.movieThumbnail_file = original.movieThumbnail_file
                this.audioFile = original.audioFile
                this.name = original.name
                this.age = original.age
                this.ageMonth = original.ageMonth
                this.reaction = original.reaction
                this.tagSearch = original.tagSearch
                this.saveFlg = original.saveFlg
            }
        }

        /**
         * Maps the shared record onto the account's own list type. Fields that exist only on the
         * shared record are not carried over: connectAccountName, connectAccountS3Dir and
         * niShareDate. `photos` and `tags` are also not copied. Every other persisted field is
         * assigned one to one.
         */
        fun convertGrowsnapData(from: SharedGrowsnapData): GrowsnapListData {
            return GrowsnapListData().apply {
                this.accountGrowsnapId = from.accountGrowsnapId
                this.accountListId = from.accountListId
                this.registerDate = from.registerDate
                this.updateDate = from.updateDate
                this.designCategoriesId = from.designCategoriesId
                this.type = from.type
                this.title = from.title
                this.eventDate = from.eventDate
                this.endDate = from.endDate
                this.gsThumbnail = from.gsThumbnail
                this.movie = from.movie
                this.movieThumbnail = from.movieThumbnail
                this.audio = from.audio
                this.message = from.message
                this.weather = from.weather
                this.place = from.place
                this.maskChangeFlg = from.maskChangeFlg
                this.gsThumbnailFile = from.gsThumbnailFile
                this.movieFile = from.movieFile
                this.movieThumbnail_file = from.movieThumbnail_file
                this.audioFile = from.audioFile
                this.name = from.name
                this.age = from.age
                this.ageMonth = from.ageMonth
                this.reaction = from.reaction
                this.tagSearch = from.tagSearch
                this.saveFlg = from.saveFlg
            }
        }
    }
}
