/*
 * Stores a per-user queue of files to upload as Realm rows, where each instance is both a row and
 * the source of query filters: methods read this object's own fields (userId, path, fileType,
 * filename, preProcessType) to pick rows. Rows are ordered by fileUploadQueueDate, which is
 * stamped at construction. A row's processing value moves from PROCESS_UNSENT through
 * PROCESS_IN_PROGRESS to PROCESS_COMPLETE. Single-row selects return detached copies from
 * copyData; callers change those copies and write them back with update or updateNoTransaction,
 * which match rows on userId plus path.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Sort

import java.util.Date

import jp.co.welvelix.growsnap.common.RealmWrapper

/**
 * The parameters are plain constructor arguments, not properties; init copies them into the
 * persisted fields. Every parameter has a default, so a no-argument constructor exists for Realm
 * and copyData.
 */
open class FileUploadQueueData(
        path: String = "",
        key: String = "",
        filename: String = "",
        userId: String = "",
        fileType: Int = FILE_TYPE_NORMAL,
        preProcessType: Int = PREPROCESS_NONE,
        processing: Int = PROCESS_UNSENT

) : RealmObject() {

    open var path: String = ""
    open var key: String = ""
    open var filename: String = ""

    open var userId: String = ""

    /**
     * ファイルタイプ
     * 0: 通常
     * 1: プリントフォト
     */
    open var fileType: Int = 0

    /**
     * 事前処理区分
     * 0: なし
     * 1: リサイズ
     */
    open var preProcessType: Int = 0

    /**
     * 処理中フラグ
     * 0: 未処理
     * 1: 処理中
     * 2: 処理完了
     */
    open var processing: Int = 0

    /**
     * Counts attempts; selectFirst and selectPreProcessFirst skip rows once this passes 4.
     */
    open var tryCount: Int = 0

    /**
     * Epoch milliseconds from init; every sorted query orders by it, oldest first.
     */
    open var fileUploadQueueDate: Long = 0

    fun insert(db: RealmWrapper) {
        db.executeTransaction {
            it.copyToRealm(this)
        }
    }

    /**
     * Removes every user's rows, not only rows for this.userId.
     */
    fun deleteAll(db: RealmWrapper) {
        db.executeTransaction {
            it.delete(FileUploadQueueData::class.java)
        }
    }

    fun deleteAllPrintPhoto(db: RealmWrapper) {
        var dbResults = db.where(FileUploadQueueData::class.java)
                .equalTo("userId", userId)
                .equalTo("fileType", FILE_TYPE_PHOTO_PRINT)
                .findAll()
        db.executeTransaction {
            dbResults.deleteAllFromRealm()
        }
    }

    /**
     * All four filters must match, so duplicate rows with the same values are all removed
     * together.
     */
    fun delete(db: RealmWrapper) {
        // 対象データ取得
        var dbResults = db.where(FileUploadQueueData::class.java)
                .equalTo("path", path)
                .equalTo("userId", userId)
                .equalTo("fileType", fileType)
                .equalTo("filename",filename)
                .findAll()
        db.executeTransaction {
            dbResults.deleteAllFromRealm()
        }
    }

    /**
     * Puts both unsent and in-progress rows back to unsent with tryCount 0, so rows that had gone
     * past the retry limit can be selected again.
     */
    fun clearProcessing(db: RealmWrapper) {
        db.executeTransaction {
            val dbResults = db.where(FileUploadQueueData::class.java)
                .equalTo("userId", userId)
                .notEqualTo("processing",PROCESS_COMPLETE)
                .findAll()
            dbResults.forEach {
                it.tryCount = 0
                it.processing = PROCESS_UNSENT
            }
        }
    }

    /**
     * Filters on this instance's preProcessType but on the userId argument. between is inclusive,
     * so tryCount 4 is selected and 5 is not.
     */
    fun selectFirst(db: RealmWrapper, userId: String): FileUploadQueueData? {
        // 対象データ取得
        var dbResults = db.where(FileUploadQueueData::class.java)
                .equalTo("userId", userId)
                .equalTo("preProcessType", preProcessType)
                .equalTo("processing", PROCESS_UNSENT)
                .between("tryCount", 0, 4)
                .findAll()
        if (dbResults.size == 0) {
            return null
        }

        val dbData = dbResults.sort("fileUploadQueueDate", Sort.ASCENDING).firstOrNull() ?: return null
        return copyData(dbData);
    }

    /**
     * Matches any preprocessing type except PREPROCESS_NONE, for example
     * PREPROCESS_RISIZE_PHOTO_PRINT.
     */
    fun selectPreProcessFirst(db: RealmWrapper, userId: String): FileUploadQueueData? {
        // 対象データ取得
        var dbResults = db.where(FileUploadQueueData::class.java)
                .equalTo("userId", userId)
                .notEqualTo("preProcessType", PREPROCESS_NONE)
                .equalTo("processing", PROCESS_UNSENT)
                .between("tryCount", 0, 4)
                .findAll()
        if (dbResults.size == 0) {
            return null
        }

        val dbData = dbResults.sort("fileUploadQueueDate", Sort.ASCENDING).firstOrNull() ?: return null
        return copyData(dbData);
    }

    /**
     * Only tryCount, date, preProcessType and processing are written; key, filename and fileType
     * keep their stored values. If no row matches, the transaction does nothing. Changing
     * fileUploadQueueDate moves the row in the queue order.
     */
    fun update(db: RealmWrapper) {
        db.executeTransaction {

            val target = db.where(FileUploadQueueData::class.java)
                    .equalTo("userId", userId)
                    .equalTo("path", path)
                    .findFirst() ?: return@executeTransaction

            target.tryCount = tryCount
            target.fileUploadQueueDate = fileUploadQueueDate
            target.preProcessType = preProcessType
            target.processing = processing
        }
    }

    /**
     * Realm writes need an open write transaction, so the caller must already be inside
     * executeTransaction.
     */
    fun updateNoTransaction(db: RealmWrapper) {
        // 対象データ取得
        val target = db.where(FileUploadQueueData::class.java)
                .equalTo("userId", userId)
                .equalTo("path", path)
                .findFirst() ?: return

        target.tryCount = tryCount
        target.fileUploadQueueDate = fileUploadQueueDate
        target.preProcessType = preProcessType
        target.processing = processing

    }


    /**
     * Returns the live managed results for all users rather than copies.
     */
    fun select(db: RealmWrapper): RealmResults<FileUploadQueueData> {
        // 対象データ取得
        var dbResults = db.where(FileUploadQueueData::class.java)
                .findAll()
        return dbResults.sort("fileUploadQueueDate", Sort.ASCENDING)
    }

    fun selectFile(db: RealmWrapper): FileUploadQueueData? {
        var dbResults = db.where(FileUploadQueueData::class.java)
                .equalTo("userId", userId)
                .equalTo("filename", filename)
                .findAll()
        if (dbResults.size == 0) {
            return null
        }
        // Takes the first match on userId and filename with no sort, so the choice among several
        // matches is not defined.
        val dbData = dbResults.firstOrNull() ?: return null
        return copyData(dbData);
    }

    fun selectAllPrintPhoto(db: RealmWrapper, userId: String): RealmResults<FileUploadQueueData> {
        // 対象データ取得
        var dbResults = db.where(FileUploadQueueData::class.java)
                .equalTo("userId", userId)
                .equalTo("fileType", FILE_TYPE_PHOTO_PRINT)
                .findAll()
        return dbResults.sort("fileUploadQueueDate", Sort.ASCENDING)
    }

    /**
     * Returns only photo-print rows already marked PROCESS_COMPLETE.
     */
    fun selectSendPrintPhoto(db: RealmWrapper, userId: String): RealmResults<FileUploadQueueData> {
        // 対象データ取得
        var dbResults = db.where(FileUploadQueueData::class.java)
                .equalTo("userId", userId)
                .equalTo("fileType", FILE_TYPE_PHOTO_PRINT)
                .equalTo("processing", PROCESS_COMPLETE)
                .findAll()
        return dbResults.sort("fileUploadQueueDate", Sort.ASCENDING)
    }

    companion object {
        const val FILE_TYPE_NORMAL = 0         // 通常
        const val FILE_TYPE_PHOTO_PRINT = 1    // Photo print

        const val PREPROCESS_NONE = 0          // 前処理無し
        const val PREPROCESS_RISIZE_PHOTO_PRINT = 1 // 画像サイズ変換(フォトプリント)

        const val PROCESS_UNSENT = 0           // 未送信
        const val PROCESS_IN_PROGRESS = 1      // 送信中
        const val PROCESS_COMPLETE = 2         // 送信完了

        /**
         * Builds an unmanaged object that can be changed outside a transaction. The new object's
         * constructor stamps the current time first, and the copied fileUploadQueueDate then
         * replaces it.
         */
        fun copyData(data: FileUploadQueueData): FileUploadQueueData {
            val rtn = FileUploadQueueData()
            rtn.path = data.path
            rtn.userId = data.userId
            rtn.filename = data.filename
            rtn.key = data.key
            rtn.tryCount = data.tryCount
            rtn.fileUploadQueueDate = data.fileUploadQueueDate
            rtn.fileType = data.fileType
            rtn.preProcessType = data.preProcessType
            rtn.processing = data.processing
            return rtn
        }
    }

    init {
        this.path = path
        this.key = key
        this.filename = filename
        this.userId = userId
        this.fileType = fileType
        this.preProcessType = preProcessType
        this.processing = processing
        // Set last, so every new object, copies included, starts with the current time.
        this.fileUploadQueueDate = Date().time
    }
}
