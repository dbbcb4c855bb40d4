/*
 * Resizes the selected photos into JPEGs in the app cache, passes each one with a server-created
 * directory path to photoPrintUpload, and polls the upload queue to update the view's progress.
 * The constructor clears this user's pending print-photo queue entries and sets the view's maximum
 * to the photo count plus one for a thumbnail. start() does the file work on a background
 * coroutine, while refreshAutoCount() polls the queue through the DAO once a second until the
 * count reaches that maximum or an error entry appears.
 */
package jp.co.welvelix.growsnap.photoprint

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.PhotoPrintS3DirModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.common.photoPrintUpload
import jp.co.welvelix.growsnap.data.ActiveUserData
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class PhotoPrintUploadPresenter(private val context: Context,
                                private val application: GrowsnapApplication,
                                private val view: PhotoPrintUploadContract.View,
                                private val loginUserData: ActiveUserData,
                                private val filePathList: ArrayList<String>) :
        PhotoPrintUploadContract.Presenter {

    /**
     * Names of files handed to photoPrintUpload, thumbnail first; start() also treats a non-empty
     * list as proof the work was already done.
     */
    private val sendFileNameList: ArrayList<String> = ArrayList()
    private var sendS3Dir: String = ""
    /**
     * Blocks a second concurrent start(); the failure paths reset it so a later call can try
     * again, but after success it stays true.
     */
    private val starting = AtomicBoolean(false)

    init {
        view.setPresenter(this)
        // アップロード待ちのキューは削除
        application.appComponent().fileUploadQueueDataDao().deleteAllPrintPhoto(loginUserData.userId)
        sendFileNameList.clear()
        // サムネイルの分プラスする
        view.setMaxCount(filePathList.size + 1)
    }


    /**
     * Returns the backing list itself, so callers also see names that start's coroutine adds
     * later.
     */
    override fun getSendFileNameList() : List<String> {
        return sendFileNameList
    }

    override fun getSendS3Dir() : String {
        return sendS3Dir
    }

    /**
     * The coroutine is only launched here; refreshAutoCount() then runs at once on the caller's
     * thread, so polling begins before any file is written.
     */
    override fun start() { GlobalScope.launch {

        // すでにアップロードのキューが作成されていたら再度キューを追加しないようにする
        if (sendFileNameList.size > 0 || !starting.compareAndSet(false, true)) return@launch

        // S3にアップするためのディレクトリ作成API叩く
        val response: PhotoPrintS3DirModel? = try { runBlocking { Api.makeS3Directory() } } catch (e: Exception) { null }
        // A null response or path shows an error here, so nothing is queued.
        val path = response?.path
        if (path == null) {
            starting.set(false)
            GlobalScope.launch(Dispatchers.Main) { showUploadError() }
            return@launch
        }
        // Set before any file is written, so getSendS3Dir() is empty until the directory call
        // succeeds.
        sendS3Dir = path

        Log.log("upload create S3 directory = ${sendS3Dir}")

        // キャッシュディレクトリを作成
        val cacheDirectoryName = context.cacheDir.path + "/photoprint"
        val file = File(cacheDirectoryName)
        if (!file.exists()) {
            file.mkdir()
        }

        // ファイルリストを回してリサイズして端末のキャッシュにコピーしていく
        filePathList.forEachIndexed { index, s ->

            val bitmap = BitmapFactory.decodeFile(s)

            if (bitmap != null) {

                // The thumbnail comes only from the first path, and only if it decodes; if that
                // decode fails, the else branch ends the whole loop.
                if (index == 0) {
                    // サムネイル作成
                    val thumbnailFile = File(cacheDirectoryName, "thumbnail.jpg")
                    val newWidth: Int
                    val newHeight: Int
                    // The longer side becomes 1024 and the other side is rounded up: 4000x3000
                    // gives ratio 3.90625, so 1024x768, and 3000x4000 gives 768x1024; smaller
                    // images are scaled up.
                    if (bitmap.width >= bitmap.height) {
                        newWidth = 1024
                        val ratio = bitmap.width.toFloat() / newWidth
                        newHeight = ceil(bitmap.height / ratio).toInt()
                    } else {
                        newHeight = 1024
                        val ratio = bitmap.height.toFloat() / newHeight
                        newWidth = ceil(bitmap.width / ratio).toInt()
                    }

                    val resizeBitmap = Bitmap.createBitmap(Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true))

                    FileOutputStream(thumbnailFile).use {
                        resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                    }

                    // A file is uploaded and recorded only if it was actually written.
                    if (thumbnailFile.exists()) {

                        photoPrintUpload(thumbnailFile, sendS3Dir)
                        sendFileNameList.add(thumbnailFile.name)
                    }
                }

                // The name is the current millisecond time followed by the text of a random
                // double, then ".jpg".
                val fileName = "" + Date().time+Math.random()+".jpg"

                val file1 = File(cacheDirectoryName, fileName)

                val newWidth: Int
                val newHeight: Int
                // Same rule with 1500: 4000x3000 gives ratio 2.6667, so 3000 / 2.6667 = 1125 and a
                // 1500x1125 image.
                if (bitmap.width >= bitmap.height) {
                    newWidth = 1500
                    val ratio = bitmap.width.toFloat() / newWidth
                    newHeight = ceil(bitmap.height / ratio).toInt()
                } else {
                    newHeight = 1500
                    val ratio = bitmap.height.toFloat() / newHeight
                    newWidth = ceil(bitmap.width / ratio).toInt()
                }

                val resizeBitmap = Bitmap.createBitmap(Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true))

                FileOutputStream(file1).use {
                    resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                }

                if (file1.exists()) {

                    photoPrintUpload(file1, sendS3Dir)
                    sendFileNameList.add(file1.name)
                }

            } else {

                // ファイルの読み込みに失敗したのでエラーアラートを出す
                GlobalScope.launch(Dispatchers.Main) {
                    application.appComponent().fileUploadQueueDataDao().deleteAllPrintPhoto(loginUserData.userId)

                    showUploadError()
                }

                // The loop stops at the first file that fails to decode, but files already handed
                // over stay in sendFileNameList.
                starting.set(false)
                return@launch
            }

        }

    }; refreshAutoCount() }

    /** The upload error: the next button is disabled and the alert says so. Runs on the main thread. */
    private fun showUploadError() {
        view.setEnableNextButton(false)

        AlertDialog.Builder(context)
                .setMessage(getStringFromResource(R.string.upload_error_message))
                .setPositiveButton(getStringFromResource(R.string.upload_error_button),
                        { _, _ -> })
                .show()
    }

    // いい感じに画面側の状態更新する
    override fun refreshAutoCount() {

        // Once the view is detached, no new delayed call is posted, so the polling chain ends.
        if (!view.isAttach()) return

        // A null result from the DAO counts as nothing sent yet.
        val uploadQueueList = application.appComponent().fileUploadQueueDataDao().selectSendPrintPhoto(loginUserData.userId)?: emptyList()

        view.refreshCount(uploadQueueList.size)

        // MaxCount以上になっていれば処理完了とみなす
        if (uploadQueueList.size >= view.getMaxCount()) {
            view.setEnableNextButton(true)
        } else {
            view.refreshTime()

            // MaxCount以上になってなければもう一度処理続ける
            val errorCount = application.appComponent().fileUploadQueueDataDao().sendErrorQueueCount(loginUserData.userId)
            // Any error entry deletes all of this user's print-photo queue entries and shows the
            // alert, and no further poll is scheduled.
            if (errorCount >= 1) {
                application.appComponent().fileUploadQueueDataDao().deleteAllPrintPhoto(loginUserData.userId)

                AlertDialog.Builder(context)
                        .setMessage(getStringFromResource(R.string.upload_error_message))
                        .setPositiveButton(getStringFromResource(R.string.upload_error_button),
                                { _, _ -> })
                        .show()

            } else {
                // Handler() uses the calling thread's Looper, so this method must run on a looper
                // thread such as the main thread; it polls again after 1000 ms.
                Handler().postDelayed({
                    refreshAutoCount()
                }, 1000)
            }
        }
    }

    override fun sendTest(count: Int) {
    }

}
