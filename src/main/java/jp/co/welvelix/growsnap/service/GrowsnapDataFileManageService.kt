/*
 * Bound service whose clients get the instance through BindServiceBinder and call its methods
 * directly. Most set methods give load a request factory; when the reply arrives, they replace or
 * merge the matching Realm tables through the application's DAOs and then report to the optional
 * callback. The account ID, hash and user are read from the application at each use. saveFile
 * copies files into a per-user standby folder and adds them to an upload queue table. sendQueue
 * then drains that table to S3 one entry at a time, guarded by sending.
 */
package jp.co.welvelix.growsnap.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.*
import jp.co.welvelix.growsnap.api.model.GrowsnapModel
import jp.co.welvelix.growsnap.api.model.UploadFileModel
import jp.co.welvelix.growsnap.api.model.Weather
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.S3_KEY_PRINT_TEMP
import jp.co.welvelix.growsnap.common.createS3Dir
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.db.model.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * データファイル関連管理サービス
 * Each setXxx loads one list from the server and stores it into Realm; the callback tells whether it
 * was loaded. Files are saved locally and queued for the S3 upload.
 */
class GrowsnapDataFileManageService : Service() {

    /**
     * Local binder: clients cast the IBinder they receive and read service to call this instance.
     */
    inner class BindServiceBinder : Binder() {
        val service: GrowsnapDataFileManageService
            get() = this@GrowsnapDataFileManageService
    }

    /**
     * These are getters, not stored values, so a change of account is seen on the next call.
     */
    private val app get() = application as GrowsnapApplication
    private val component get() = app.appComponent()
    private val accountListId get() = app.accountListId
    private val hash get() = app.hash
    /**
     * True while a sendQueue loop runs. It is read and written only on the main dispatcher, so two
     * loops never overlap.
     */
    private var sending = false

    override fun onBind(intent: Intent): IBinder = BindServiceBinder()

    /**
     * Runs request; a null reply reports false, anything else is stored and reports true.
     */
    private fun <T> load(request: ((T?) -> Unit) -> (Boolean) -> Unit, callback: ((Boolean) -> Unit)?, store: (T) -> Unit) {
        // request takes the model callback and returns the lambda that Api.execute runs. store
        // runs before callback, so a caller told true finds the rows already written.
        Api.execute(request { model ->
            if (model != null) store(model)
            callback?.invoke(model != null)
        })
    }

    /**
     * Builds its request directly and leaves both storing and the callback to
     * SetCalendarListCallback, which is given this service.
     */
    fun setCalendarList(callback: ((Boolean) -> Unit)? = null) =
        Api.execute(GetCalendarListLambda(accountListId, hash, SetCalendarListCallback(this, callback)))

    /**
     * Without dates, the common events from a year ago to a year ahead are loaded.
     */
    fun setCommonCalendarList(startDate: String? = null, finishDate: String? = null, callback: ((Boolean) -> Unit)? = null) {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
        val start = startDate ?: format.format(Calendar.getInstance().apply { add(Calendar.YEAR, -1) }.time)
        val finish = finishDate ?: format.format(Calendar.getInstance().apply { add(Calendar.YEAR, 1) }.time)
        // Stored events inside the requested range are deleted before the reply is inserted, and
        // rows outside the range are kept. Dates passed in must be yyyy-MM-dd, or parse throws.
        load({ CommonCalendarListCallback(accountListId, hash, start, finish, it) }, callback) { list ->
            component.commonCalendarDao().deleteFromTargetDate(format.parse(start)!!, format.parse(finish)!!)
            list.forEach { component.commonCalendarDao().insertOrUpdate(CommonCalendarData(it)) }
        }
    }

    /**
     * Cleared and refilled on each success, so the table holds exactly the latest reply; a failed
     * request leaves it untouched. The holiday, tag, weather and child tables work the same way.
     */
    fun setLatelyCalendarList(callback: ((Boolean) -> Unit)? = null) = load({ LatelyCalendarListRequest(accountListId, hash, 10, it) }, callback) { list ->
        component.latelyCalendarDao().deleteAll()
        list.forEach { component.latelyCalendarDao().insertOrUpdate(LatelyCalendarData(it)) }
    }

    fun setHolidayCalendarList(callback: ((Boolean) -> Unit)? = null) = load({ HolidayListCallback(accountListId, hash, it) }, callback) { list ->
        component.holidayDao().deleteAll()
        list.forEach { component.holidayDao().insertOrUpdate(HolidayData(it)) }
    }

    /**
     * TagDeleteReloadListener deletes single rows from this same DAO between refreshes.
     */
    fun setTagsList(callback: ((Boolean) -> Unit)? = null) = load({ SetTagsListCallback(accountListId, hash, it) }, callback) { list ->
        component.tagDao().deleteAll()
        list.forEach { component.tagDao().insertOrUpdate(TagData(it)) }
    }

    /**
     * A failed request answers one entry whose message is "network error".
     */
    fun setGrowsnapList(callback: ((Boolean) -> Unit)? = null) = Api.execute(SetGrowsnapListCallback(accountListId) { list ->
        val loaded = list != null && list.firstOrNull()?.message != "network error"
        // Doesn't use load, which would store the error entry as a reply. An empty list counts as
        // loaded and still clears the stored photos and tags in storeGrowsnapList.
        if (loaded) storeGrowsnapList(list!!)
        callback?.invoke(loaded)
    })

    /**
     * Own and shared growsnaps come in one reply; both lists are stored, with their photos.
     */
    fun setSharedGrowsnapList(callback: ((Boolean) -> Unit)? = null) = load({ SharedGrowsnapListRequest(accountListId, it) }, callback) { model ->
        model.accountGrowsnapList?.let { storeGrowsnapList(it) }
        // Must come after the account list, because storeGrowsnapList clears the whole photo
        // table. A null part leaves its tables as they were.
        model.shareGrowsnapList?.let { list ->
            val dataList = list.map { SharedGrowsnapData(accountListId, it) }
            // The shared rows and their photos go in one transaction, so a failure partway applies
            // neither.
            app.realm().executeTransaction {
                component.sharedGrowsnapDao().update(dataList)
                dataList.forEach { data -> data.photos.forEach { component.growsnapListPhotoDao().isnertOrUpdateNoTransaction(it) } }
            }
        }
    }

    private fun storeGrowsnapList(list: List<GrowsnapModel>) {
        val dataList = list.map { GrowsnapListData(accountListId, it) }
        app.realm().executeTransaction {
            component.growsnapListDao().update(dataList)
            // The photos and tags of every growsnap are cleared, then rewritten from the new list,
            // all inside one transaction together with the list itself.
            component.growsnapListPhotoDao().deleteAll(false)
            component.growsnapListTagDataDao().deleteAll(false)
            dataList.forEach { data ->
                data.photos.forEach { component.growsnapListPhotoDao().isnertOrUpdateNoTransaction(it) }
                data.tags.forEach { component.growsnapListTagDataDao().insertOrUpdateNoTransaction(it) }
            }
        }
    }

    fun setProductCalendar(callback: ((Boolean) -> Unit)? = null) = load({ ProductCalendarRequest(accountListId, hash, it) }, callback) {
        // No delete comes first, unlike most tables here.
        component.productCalendarDao().insertOrUpdate(ProductCalendarData(accountListId, it))
    }

    fun setCampaignBanner(callback: ((Boolean) -> Unit)? = null) = load({ GetCampaignBannerLambda(accountListId, hash, it) }, callback) {
        // The reply is one banner, so this leaves at most one row.
        component.campaignBannerDao().deleteAll()
        component.campaignBannerDao().insertOrUpdate(CampaignBannerData(it))
    }

    fun setLocalPushTicketList(updateDate: String? = null, callback: ((Boolean) -> Unit)? = null) =
        load({ LocalPushTicketListRequest(updateDate, accountListId, hash, 10, it) }, callback) { model ->
            component.localPushTicketDao().deleteAll()
            // A null ticket list still empties the table, since deleteAll runs first.
            model.localPushTicketList?.forEach { component.localPushTicketDao().insertOrUpdate(LocalPushTicketData(accountListId, it)) }
        }

    /**
     * Merged, not replaced: rows missing from the reply stay.
     */
    fun setLocalPush(callback: ((Boolean) -> Unit)? = null) = load({ LocalPushListRequest(accountListId, hash, it) }, callback) { list ->
        list.forEach { component.localPushDao().insertOrUpdate(LocalPushData(it)) }
    }

    fun setUserData(callback: ((Boolean) -> Unit)? = null) = load({ SetUserDetailCallback(accountListId, hash, it) }, callback) { model ->
        val birthday = try { SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN).parse(model.birthday) } catch (e: Exception) { null }
        // birthday is null when the reply's value is missing or unparseable, since any parse error
        // is caught; the other fields are still written.
        component.userDao().update(model.userId, model.name, model.relationship, birthday, model.photo)
        component.userDao().updateEmail(model.userId, model.email)
    }

    /**
     * A failed request answers a model whose message is "network error".
     */
    fun setNotificationSetting(callback: ((Boolean) -> Unit)? = null) = Api.execute(SetNotificationSettingByApiCallback(accountListId, hash) { model ->
        val loaded = model != null && model.message != "network error"
        // Checks the error marker itself, as setGrowsnapList does, and stores the row for the
        // current account before callback runs.
        if (loaded) component.notificationSettingDao().insertOrUpdate(NotificationSettingData(model!!, accountListId))
        callback?.invoke(loaded)
    })

    /**
     * A null customers or news list leaves that table unchanged; otherwise update gets the account
     * ID with the new rows.
     */
    fun setNotificationList(callback: ((Boolean) -> Unit)? = null) = load({ SetNotificationListCallback(accountListId, hash, it) }, callback) { model ->
        model.customers?.let { list -> component.customerNotificationDao().update(accountListId, list.map { CustomerNotificationData(accountListId, it) }) }
        model.news?.let { list -> component.newsNotificationDao().update(accountListId, list.map { NewsNotificationData(accountListId, it) }) }
    }

    fun setWeather(callback: ((Boolean) -> Unit)? = null) = load({ SetWeatherListCallback(it) }, callback) { list ->
        component.weatherDao().deleteAll()
        // The safe cast skips entries that are not Weather, and only name and icon are kept.
        list.forEach { (it as? Weather)?.let { w -> component.weatherDao().insertOrUpdate(WeatherData(w.name, w.icon)) } }
    }

    fun setChildList(callback: ((Boolean) -> Unit)? = null) = load({ SetChildListCallback(accountListId, it) }, callback) { list ->
        component.childDao().deleteAll()
        list.forEach { component.childDao().insertOrUpdate(ChildData(it)) }
    }

    fun setFamilyList(callback: ((Boolean) -> Unit)? = null) = load({ SetFamilyListCallback(accountListId, it) }, callback) { model ->
        component.familyDao().deleteAll()
        // A reply with no family list leaves the table empty, since it was cleared first.
        model.family?.forEach { component.familyDao().insertOrUpdate(FamilyData(it, accountListId)) }
    }

    /**
     * Doesn't touch the database; the optional no-argument callback is handed on inside
     * SendSnsTokenCallback.
     */
    fun sendSnsToken(token: String, endpoint: String, callback: (() -> Unit)? = null) = Api.updateSnsToken(token, endpoint, SendSnsTokenCallback(callback))

    /**
     * Copies the file to standby/<userId>/<key>/<fileName>; with upload, queues it for S3 at
     * <s3Dir>/<key>/<fileName>. Files under a print folder are counted as print photos.
     */
    fun saveFile(path: String, key: String, fileName: String, upload: Boolean, callback: ((File?) -> Unit)?) {
        val userId = app.user.userId
        // For example, user u1, key k and file a.jpg give standbyDir/u1/k/a.jpg; mkdirs creates
        // the folders when they are missing.
        val dest = File(File(app.standbyDir, "$userId/$key").apply { mkdirs() }, fileName)
        // The copy is skipped when both paths are equal; otherwise any file already at the
        // destination is overwritten.
        if (File(path) != dest) File(path).copyTo(dest, true)
        if (upload) {
            // Keys starting with S3_KEY_PRINT_TEMP mark print photos, which sendQueue keeps in the
            // table after upload.
            val fileType = if (key.startsWith(S3_KEY_PRINT_TEMP)) FileUploadQueueData.FILE_TYPE_PHOTO_PRINT else FileUploadQueueData.FILE_TYPE_NORMAL
            component.fileUploadQueueDataDao().insert(FileUploadQueueData(dest.path, key, fileName, userId, fileType))
            // If a drain is already running, the new coroutine exits, and the running loop picks
            // up this entry on its next query.
            sendQueue()
        }
        // The callback gets the destination file whether or not an upload was requested, before
        // the launched upload starts.
        SaveFileCallback(callback).invoke(dest)
    }

    /**
     * True when the file the server is waiting for is already queued.
     */
    fun uploadCheck(item: UploadFileModel, userId: String): Boolean =
        component.fileUploadQueueDataDao().selectFile(userId, item.device_path ?: "") != null

    /**
     * After sign-in: the files the server still waits for are saved again, then the queue is sent.
     */
    fun startFileManager() {
        val userId = app.user.userId
        component.fileUploadQueueDataDao().clearProcessing(userId)
        Api.execute(CheckFilesLambda(accountListId, hash) { list ->
            GlobalScope.launch(Dispatchers.Main) {
                // Fully qualified to name the top-level uploadCheck in common, not the member of
                // the same name.
                jp.co.welvelix.growsnap.common.uploadCheck(list ?: emptyList(), userId, cacheDir, this@GrowsnapDataFileManageService, null)
                sendQueue()
            }
        })
    }

    /**
     * Uploads the queued files one at a time; a print photo stays as sent, others leave the queue.
     */
    private fun sendQueue() {
        GlobalScope.launch(Dispatchers.Main) {
            // The check and the set have no suspension point between them on the main thread, so a
            // second call exits while a drain runs.
            if (sending) return@launch
            sending = true
            val dao = component.fileUploadQueueDataDao()
            val user = app.user
            // An empty bucket or dir on the user falls back to the resource string or createS3Dir,
            // read once per drain.
            val bucket = user.s3Bucket.ifEmpty { getStringFromResource(R.string.awsS3Bucket) }
            val s3Dir = user.s3Dir.ifEmpty { createS3Dir() }
            while (true) {
                // Each pass queries again, so entries queued during the drain are sent too; the
                // loop ends only when the query finds nothing.
                val data = dao.selectFirst(user.userId, FileUploadQueueData.PREPROCESS_NONE) ?: break
                dao.updateProcess(data, data.preProcessType, FileUploadQueueData.PROCESS_IN_PROGRESS)
                if (uploadFile(bucket, "$s3Dir/${data.key}/${data.filename}", File(data.path))) {
                    if (data.fileType == FileUploadQueueData.FILE_TYPE_PHOTO_PRINT) {
                        dao.updateProcess(data, data.preProcessType, FileUploadQueueData.PROCESS_COMPLETE)
                    } else {
                        dao.delete(data)
                    }
                } else {
                    // A failed upload stays queued, marked unsent, with its try count raised by
                    // one.
                    dao.updateProcess(data, data.preProcessType, FileUploadQueueData.PROCESS_UNSENT)
                    dao.updateTryCount(data, data.tryCount + 1)
                }
            }
            sending = false
        }
    }

    /**
     * Sign-out: the stored lists and the cached files of the user are removed.
     */
    fun clearLoginUserData() {
        // Tables not named here, such as holidays, weather and the upload queue, keep their rows.
        component.run {
            calendarDao().deleteAll(); commonCalendarDao().deleteAll(); latelyCalendarDao().deleteAll(); tagDao().deleteAll()
            growsnapListDao().deleteAll(); growsnapListPhotoDao().deleteAll(); growsnapListTagDataDao().deleteAll(); sharedGrowsnapDao().deleteAll()
            childDao().deleteAll(); familyDao().deleteAll(); growsnapReactionDao().deleteAll(); localPushTicketDao().deleteAll(); campaignBannerDao().deleteAll()
        }
        // The user ID must still be set, since it names the folder; nothing is deleted when
        // persistenceDir is null.
        app.persistenceDir?.let { File(it, app.user.userId).deleteRecursively() }
    }
}
