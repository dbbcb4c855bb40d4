/*
 * Keeps a per-user queue of file uploads in Realm and picks the next upload to work on. Rows are
 * inserted and then selected oldest-first by fileUploadQueueDate, but only rows with processing 0
 * and a tryCount from 0 to 4 are picked. Callers then change processing, preProcessType or
 * tryCount through the update methods. clearProcessing makes rows eligible again, and fileType 1
 * rows have their own list, send and error-count queries. updateProcess, updateTryCount and
 * delete(data) act on the passed object inside a transaction, so they expect an object managed by
 * this Realm.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import io.realm.Sort
import java.util.Date
import javax.inject.Inject
import jp.co.welvelix.growsnap.db.model.FileUploadQueueData

class FileUploadQueueDataDao @Inject constructor(private val realm: Realm) {

    fun insert(data: FileUploadQueueData) {
        realm.executeTransaction { realm ->
            realm.copyToRealm(data)
        }
    }

    /**
     * Refreshing fileUploadQueueDate makes this row the newest, so the oldest-first selects offer
     * other waiting rows before it comes up again.
     */
    fun updateProcess(target: FileUploadQueueData, preProcessType: Int, processing: Int) {
        realm.executeTransaction { realm ->
            target.preProcessType = preProcessType
            target.processing = processing
            target.fileUploadQueueDate = Date().time
        }
    }

    /**
     * The queue date is refreshed here as well. Setting count to 5 takes the row out of
     * selectFirst and selectPreProcessFirst, whose tryCount range is 0 to 4 inclusive, and
     * sendErrorQueueCount counts it if its fileType is 1.
     */
    fun updateTryCount(target: FileUploadQueueData, count: Int) {
        realm.executeTransaction { realm ->
            target.tryCount = count
            target.fileUploadQueueDate = Date().time
        }
    }

    /**
     * The query runs before the transaction, but the results are live, so every matching fileType
     * 1 row is deleted inside it.
     */
    fun deleteAllPrintPhoto(userId: String) {
        val results = realm.where(FileUploadQueueData::class.java)
                .equalTo("userId", userId)
                .equalTo("fileType", 1)
                .findAll()
        realm.executeTransaction { realm ->
            results.deleteAllFromRealm()
        }
    }

    fun delete(data: FileUploadQueueData) {
        realm.executeTransaction { realm ->
            data.deleteFromRealm()
        }
    }

    /**
     * All four fields must match, so duplicate entries are all removed, and no match deletes
     * nothing.
     */
    fun delete(userId: String, path: String, fileType: Int, filename: String) {
        val results = realm.where(FileUploadQueueData::class.java)
                .equalTo("path", path)
                .equalTo("userId", userId)
                .equalTo("fileType", fileType)
                .equalTo("filename", filename)
                .findAll()
        realm.executeTransaction { realm ->
            results.deleteAllFromRealm()
        }
    }

    /**
     * Rows with processing 2 stay as they are. Every other row for the user goes back to
     * processing 0 with tryCount 0, so even a row that had reached tryCount 5 can be selected
     * again.
     */
    fun clearProcessing(userId: String) {
        realm.executeTransaction {
            val results = realm.where(FileUploadQueueData::class.java)
                    .equalTo("userId", userId)
                    .notEqualTo("processing", 2)
                    .findAll()
            for (data in results) {
                data.apply {
                    tryCount = 0
                    processing = 0
                }
            }
        }
    }

    /**
     * This returns null when nothing matches. Example: with tryCount values 4 and 5, only the row
     * with tryCount 4 qualifies.
     */
    fun selectFirst(userId: String, preProcessType: Int): FileUploadQueueData? {
        var data: FileUploadQueueData? = null
        realm.executeTransaction { realm ->
            data = realm.where(FileUploadQueueData::class.java)
                    .equalTo("userId", userId)
                    .equalTo("preProcessType", preProcessType)
                    .equalTo("processing", 0)
                    .between("tryCount", 0, 4)
                    .sort("fileUploadQueueDate", Sort.ASCENDING)
                    .findFirst()
        }
        return data
    }

    /**
     * Any preProcessType other than 0 qualifies. The processing and tryCount limits are the same
     * as in selectFirst.
     */
    fun selectPreProcessFirst(userId: String): FileUploadQueueData? {
        var data: FileUploadQueueData? = null
        realm.executeTransaction { realm ->
            data = realm.where(FileUploadQueueData::class.java)
                    .equalTo("userId", userId)
                    .notEqualTo("preProcessType", 0)
                    .equalTo("processing", 0)
                    .between("tryCount", 0, 4)
                    .sort("fileUploadQueueDate", Sort.ASCENDING)
                    .findFirst()
        }
        return data
    }

    /**
     * No processing or tryCount filter applies here. If several rows match, the one with the
     * oldest queue date is returned.
     */
    fun selectFile(userId: String, filename: String): FileUploadQueueData? {
        var data: FileUploadQueueData? = null
        realm.executeTransaction { realm ->
            data = realm.where(FileUploadQueueData::class.java)
                    .equalTo("userId", userId)
                    .equalTo("filename", filename)
                    .sort("fileUploadQueueDate", Sort.ASCENDING)
                    .findFirst()
        }
        return data
    }

    /**
     * The list is live Realm results, so later writes can change its contents.
     */
    fun selectAllPrintPhoto(userId: String): List<FileUploadQueueData>? {
        var data: List<FileUploadQueueData>? = null
        realm.executeTransaction { realm ->
            data = realm.where(FileUploadQueueData::class.java)
                    .equalTo("userId", userId)
                    .equalTo("fileType", 1)
                    .sort("fileUploadQueueDate", Sort.ASCENDING)
                    .findAll()
        }
        return data
    }

    fun selectSendPrintPhoto(userId: String): List<FileUploadQueueData>? {
        var data: List<FileUploadQueueData>? = null
        realm.executeTransaction { realm ->
            data = realm.where(FileUploadQueueData::class.java)
                    .equalTo("userId", userId)
                    .equalTo("fileType", 1)
                    .equalTo("processing", 2)
                    .sort("fileUploadQueueDate", Sort.ASCENDING)
                    .findAll()
        }
        return data
    }

    /**
     * This counts fileType 1 rows whose tryCount is 5 or more, the rows the select methods no
     * longer offer.
     */
    fun sendErrorQueueCount(userId: String): Int {
        var data: List<FileUploadQueueData>? = null
        realm.executeTransaction { realm ->
            data = realm.where(FileUploadQueueData::class.java)
                    .equalTo("userId", userId)
                    .equalTo("fileType", 1)
                    .greaterThanOrEqualTo("tryCount", 5)
                    .findAll() ?: emptyList()
        }
        return data!!.size
    }

}
