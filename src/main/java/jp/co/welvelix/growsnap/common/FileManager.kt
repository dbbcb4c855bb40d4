/*
 * Resolves app files by a key folder and a file name, and manages local copies of S3 and web
 * content. Lookups go through getLocalFile, which checks the per-user folders under standbyDir and
 * persistenceDir. When no local copy exists, getS3File downloads through the application's
 * TransferUtility into a temporary file, then moves it into persistenceDir. Downloaded bytes are
 * added to the application's dataSize, and passing limitDiskSize deletes the least recently
 * modified persisted files. Uploads, web image caching and theme icon caching share the
 * GrowsnapApplication singleton state and the global httpClient.
 */
package jp.co.welvelix.growsnap.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLEncoder
import java.util.Date
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.UploadFileModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Each key is used as a folder name, both in the S3 path "$filepath/$key" and in the local path
 * "<root>/<userId>/<key>".
 */
const val S3_KEY_PHOTO = "photo"
const val S3_KEY_SVG = "svg"
const val S3_KEY_GS_THUMB = "gs_thumb"
const val S3_KEY_CHILD_THUMB = "child_thumb"
const val S3_KEY_PRINT_TEMP = "print_temp"
const val LOCAL_PHOTO_THUMB = "local_photo_thumb"

/**
 * If the service is absent, the callback gets null at once, so a caller is never left waiting.
 */
fun saveFile(localFilePath: String, dir: String, fileName: String, isThumbnail: Boolean = true, callback: ((File?) -> Unit)? = null) {

    if (GrowsnapApplication.instance.growsnapService == null) {
        callback?.invoke(null)

    } else {
        GrowsnapApplication.instance.growsnapService?.saveFile(localFilePath, dir, fileName, isThumbnail, callback)

    }
}

/**
 * JvmName is required because the receiver compiles to a first String parameter, which would give
 * the same JVM signature as the top-level saveFile.
 */
@JvmName("saveFileFrom")
fun String.saveFile(dir: String, fileName: String, isThumbnail: Boolean = true, callback: ((File?) -> Unit)? = null) = saveFile(this, dir, fileName, isThumbnail, callback)

/**
 * ファイルアップロードする
 */
suspend fun uploadCheck(
        list: List<UploadFileModel>,
        userId: String,
        cacheDir: File,
        context: Context,
        callback: ((File?) -> Unit)?
) {

    // Every item is sent on when uploadCheck reports false. It is also sent on when the result is
    // null, which includes the case where the service is absent.
    for (item in list) {

        val upload = GrowsnapApplication.instance.growsnapService?.uploadCheck(item, userId)

        if (upload == null || !upload) {

            // An item without an origin path counts as a thumbnail. It is sent only if a gs_thumb
            // copy exists locally; otherwise it is skipped.
            if (item.device_origin_path == null) {

                val file = getLocalFile(S3_KEY_GS_THUMB, item.device_path!!)
                file?.let { target ->

                    GrowsnapApplication.instance.growsnapService?.saveFile(target.path, S3_KEY_GS_THUMB, target.name, true, callback)
                }

            } else {
                val file = getLocalFile(S3_KEY_PHOTO, item.device_path!!)
                if (file != null) {
                    GrowsnapApplication.instance.growsnapService?.saveFile(file.path, S3_KEY_PHOTO, file.name, true, callback)

                } else {
                    // With no local photo copy, the photo is rebuilt from the original device
                    // file. If that file is gone, the item is skipped.
                    val checkFile = File(item.device_origin_path!!)
                    if (checkFile.exists()) {
                        // The match is "_origin" anywhere in the path. For example,
                        // "a_b_origin.jpg" gives imageDate "a_b", cut at the last underscore,
                        // while "IMG.jpg" gives "IMG".
                        val originFlg = "_origin".toRegex().containsMatchIn(item.device_path!!)
                        val imageDate = if (originFlg) {
                            item.device_path!!.substring(0, item.device_path!!.lastIndexOf("_"))
                        } else {
                            getExcludeExtensionFileName(item.device_path.toString())
                        }

                        // ファイルパーミッションチェック
                        if (!checkPermissionReadWriteExternalStorage(context)) {
                            // This return ends the whole upload loop, so later items in the list
                            // are not processed.
                            return
                        }

                        // ファイル作成中の場合処理停止
                        while (createGsFlg) {
                            delay(1 * 60 * 1000)
                        }
                        checkFileFlg = true
                        val uri = checkFile.path
                        val bitmap = getImageData(uri, cacheDir, false, null, imageDate)
                        checkFileFlg = false

                        // For example, if bitmap.file.path is "/c/x.jpg", the origin case sends
                        // "/c/x_origin.jpg". In both branches the upload name is device_path.
                        if (originFlg) {
                            GrowsnapApplication.instance.growsnapService?.saveFile(getExcludeExtensionFileName(bitmap.file.path) + "_origin.jpg", S3_KEY_PHOTO, item.device_path!!, true, callback)

                        } else {
                            GrowsnapApplication.instance.growsnapService?.saveFile(bitmap.file.path, S3_KEY_PHOTO, item.device_path!!, true, callback)

                        }
                    }
                }
            }
        }
    }
}


/**
 * ファイル取得
 */
fun getFile(key: String, filename: String, connectAccountS3Dir: String? = null, callback: (File?) -> Unit) {
    getFileS3(key, filename, connectAccountS3Dir, callback)
}

/**
 * Suspends until the callback supplies a file or null.
 */
suspend fun getFile(key: String, filename: String, connectAccountS3Dir: String? = null): File? {
    return suspendCoroutine { cont ->
        getFile(key, filename, connectAccountS3Dir) {
            cont.resume(it)
        }
    }
}

fun getFileProgress(key: String, filename: String, connectAccountS3Dir: String? = null, callback: (File?) -> Unit, progress: ((Int, Long, Long) -> Unit)) {
    getFileS3(key, filename, connectAccountS3Dir, callback, progress)
}

/**
 * The progress lambda is passed through unchanged; only the final file result resumes the
 * coroutine.
 */
suspend fun getFileProgress(key: String, filename: String, connectAccountS3Dir: String? = null, progress: ((Int, Long, Long) -> Unit)): File? {
    return suspendCoroutine { cont ->
        getFileProgress(key, filename, connectAccountS3Dir, {
            cont.resume(it)
        }, progress)
    }
}

/**
 * With no dot, lastIndexOf returns -1 and the whole string comes back. "a.tar.gz" gives "gz".
 */
fun getFileExtension(path: String): String {
    return path.substring(path.lastIndexOf(".") + 1)
}

/**
 * "a.tar.gz" gives "a.tar". A path with no dot makes substring(0, -1) throw
 * StringIndexOutOfBoundsException.
 */
fun getExcludeExtensionFileName(path: String): String {
    return path.substring(0, path.lastIndexOf("."))
}

@JvmName("getFileExtensionOf") fun String.getFileExtension() = getFileExtension(this)
@JvmName("getExcludeExtensionFileNameOf") fun String.getExcludeExtensionFileName() = getExcludeExtensionFileName(this)


/**
 * Created by the first getCloudImage call that needs the network, then reused.
 */
var httpClient: OkHttpClient? = null

/**
 * The callback runs on a GlobalScope background thread, not on the main thread.
 */
fun getCloudImage(ctx: Context, url: String, callback: (File?) -> Unit) {
    GlobalScope.launch {
        callback(getCloudImage(ctx, url))
    }
}

/**
 * Blocking. The cache name is the URL-encoded URL inside the private "images" folder, and an
 * existing file is returned with no network call.
 */
fun getCloudImage(ctx: Context, url: String): File? {
    val dir: File = ctx.getDir("images", Context.MODE_PRIVATE)
    val encodedUrl = URLEncoder.encode(url, "UTF-8")
    val file = File(dir.path + "/" + encodedUrl)
    if (file.exists()) {
        return file
    }

    if (httpClient == null) {
        httpClient = OkHttpClient()
    }

    val request = Request.Builder()
            .url(url)
            .build()

    var res: Response? = null
    try {
        val call = httpClient?.newCall(request)
        // execute() is synchronous, so this thread waits for the response.
        res = call?.execute()
    } catch (ioe: IOException) {
        ioe.printStackTrace()
        return null
    }

    if (res != null && res.isSuccessful) {
        // The body is read before the cache file is made, so a broken download leaves no file.
        val bytes = try { res.body()!!.bytes() } catch (ioe: IOException) { return null }
        val fos = FileOutputStream(file.path)
        fos.write(bytes)
        fos.flush()
    } else {
        // An error status writes nothing, so there is no cached file to return.
        return null
    }

    return file
}

/**
 * Deletes each entry directly inside the "images" folder.
 */
fun clearCloudImage(ctx: Context) {
    val dir: File = ctx.getDir("images", Context.MODE_PRIVATE)
    dir.listFiles().forEach { file ->
        file.delete()
    }
}


/**
 * ファイルを取得する
 */
fun getFileS3(key: String, filename: String, connectAccountS3Dir: String? = null, callback: (File?) -> Unit, progressCallback: ((Int, Long, Long) -> Unit)? = null) {
    // An empty name returns null without touching the disk or S3.
    if (filename == "") {
        callback(null)
        return
    }

    // The local copy wins. S3 is contacted only when neither local root holds the file.
    val file = getLocalFile(key, filename)

    if (file != null) {
        callback(file)

    } else {
        getS3File(key, filename, connectAccountS3Dir, callback, progressCallback)
    }
}


/**
 * Checks persistenceDir only. Unlike getLocalFile, it neither creates folders nor copies from
 * standbyDir.
 */
fun existsLocalFile(key: String, filename: String): Boolean {
    val directoryPath = "${GrowsnapApplication.instance.persistenceDir}/${GrowsnapApplication.instance.user.userId}/$key"
    val pFile = File(directoryPath, filename)
    if (pFile.exists()) {
        return true
    }
    return false
}

/**
 * 端末にファイルが存在していたら該当ファイルを返す
 */
fun getLocalFile(key: String, filename: String): File? {

    // As a side effect, the "<userId>/<key>" folders are created under both roots.
    val tempDirectory = GrowsnapApplication.instance.standbyDir!!
    val tempDir = createUserDirectory(tempDirectory, key)

    val directoryPath = GrowsnapApplication.instance.persistenceDir!!
    val pDir = createUserDirectory(directoryPath, key)

    val tFile = File(tempDir.path, filename)
    val pFile = File(pDir.path, filename)

    // ユーザーファイルとテンポラリフォルダで保存ファイルの保存先を分ける
    if (tFile.exists() && !pFile.exists()) {
        // A file that exists only in standbyDir is copied into persistenceDir, so later calls find
        // it there.
        tFile.copyTo(pFile, true)
    }
    Log.log("debug path = " + tFile.path)

    if (pFile.exists()) {
        // Touching the modification time marks the file as recently used, so clearOldCache, which
        // sorts by lastModified, deletes it later than untouched files.
        pFile.setLastModified(System.currentTimeMillis())
        return pFile
    } else {
        return null
    }
}


/**
 * S3ファイルダウンロード処理
 */
fun getS3File(key: String, filename: String, connectAccountS3Dir: String? = null, callback: (File?) -> Unit, progressCallback: ((Int, Long, Long) -> Unit)? = null) {

    // まずはTransferUtilityを取得しておこう
    GrowsnapApplication.instance.createTransferUtility()

    // バケット名をユーザー情報から取得
    val bucketName = GrowsnapApplication.instance.user.s3Bucket

    // connectAccountS3Dir wins when it is non-null. Otherwise the user's s3Dir is used, or
    // createS3Dir() when s3Dir is empty. The object key becomes "$filepath/$key/$filename".
    val filepath =
            // 他アカウントの接続S3
            connectAccountS3Dir ?:
            //指定無しの場合
            if (GrowsnapApplication.instance.user.s3Dir == "")
                // s3Dirが空の場合生成する
                createS3Dir()
            else
                // s3Dirがある場合はそのままを使う
                GrowsnapApplication.instance.user.s3Dir

    // S3パスを組み立てる
    val keyPath = "$filepath/$key"

    // 端末内のファイルパスを生成(persistenceDirにユーザーIDでフォルダを生成する)
    val directoryPath = GrowsnapApplication.instance.persistenceDir!!
    val pDir = createUserDirectory(directoryPath, key)

    // 端末内の保存先ファイル
    val pFile = if (filename.contains("/")) { // ファイルパスにディレクトリが含まれる場合
        // For "a/b/c.jpg", the folders pDir/a and pDir/a/b are created and the target is
        // pDir/a/b/c.jpg. Segments are trimmed locally, but the S3 key uses the untrimmed name.
        var dir = pDir
        val names = filename.split("/").map { it.trim() }
        names.forEachIndexed { index, s ->
            if (index != names.size - 1) {
                dir = createDirectory(dir, s)
            }
        }
        File(dir.path, names.last())

    } else {
        File(pDir.path, filename)
    }

    Api.execute { state ->
        Log.log("download S3 = $keyPath / $bucketName")

        // The download goes to a unique name in standbyDir/s3temp (timestamp plus a random
        // number), so a partial transfer never replaces pFile.
        val tFile = File(GrowsnapApplication.instance.standbyDir, "s3temp")
        if (!tFile.exists()) {
            tFile.mkdir()
        }

        // テンポラリファイル
        val pCallbackFile = File(tFile, "${Date().time}-${Math.random()}")
        // Holds the last bytesTotal reported by onProgressChanged. If no progress event arrives,
        // it stays 0 and any non-empty download is rejected.
        var fileTotal = 0L
        GrowsnapApplication.instance.transferUtility!!.download(bucketName, "$keyPath/$filename", pCallbackFile).setTransferListener(object : TransferListener {
            // Only logs; the callback is invoked from onStateChanged alone.
            override fun onError(id: Int, ex: java.lang.Exception?) {
                ex?.let {
                    Log.log("download S3 = $keyPath/$filename / $bucketName $ex")
                }
            }

            override fun onStateChanged(id: Int, state: TransferState) {
                when (state) {
                    TransferState.COMPLETED -> {
                        // For example, a reported total of 2048 and a temporary length of 2048 is
                        // accepted. A length of 1024 deletes the temporary file and returns null.
                        if (fileTotal == pCallbackFile.length()) {

                            // 保存ができたらユーザーデータの合算を行う
                            addDataSize(pCallbackFile.length())

                            // The old copy is removed first, because File.renameTo with an
                            // existing target behaves differently across platforms.
                            if (pFile.exists()) {
                                pFile.delete()
                            }

                            // テンポラリファイル名を正式ファイル名に変更
                            if (pCallbackFile.renameTo(pFile)) {
                                callback(pFile)
                            } else {
                                callback(null)
                            }

                            // テンポラリファイルを削除
                            if (pCallbackFile.exists()) {
                                pCallbackFile.delete()
                            }
                        } else {
                            // テンポラリファイルを削除
                            if (pCallbackFile.exists()) {
                                pCallbackFile.delete()
                            }
                            callback(null)
                        }
                    }
                    // Any other state, such as in-progress or waiting, falls through the when and
                    // is ignored.
                    TransferState.FAILED -> {
                        // テンポラリファイルを削除
                        if (pCallbackFile.exists()) {
                            pCallbackFile.delete()
                        }
                        callback(null)
                    }
                }
            }

            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                fileTotal = bytesTotal
                if (progressCallback != null) {
                    progressCallback(id, bytesCurrent, bytesTotal)
                }
            }
        })
    }
}

/**
 * ユーザーデータフォルダの生成
 */
private fun createUserDirectory(parent: File, key: String): File {

    // ユーザー単位のフォルダ
    var pDir = File(parent.path, GrowsnapApplication.instance.user.userId)
    // mkdir creates one level only, so the parent must already exist. Its result is not checked.
    if (!pDir.exists()) {
        pDir.mkdir()
    }

    // キー単位のフォルダ
    pDir = File(pDir, key)
    if (!pDir.exists()) {
        pDir.mkdir()
    }
    return pDir
}

/**
 * Creates a single folder level under parent, used for each segment of a nested file name.
 */
private fun createDirectory(parent: File, dirName: String): File {
    // 指定名のフォルダ
    var pDir = File(parent.path, dirName)
    if (!pDir.exists()) {
        pDir.mkdir()
    }
    return pDir
}

/**
 * データ容量の合算
 */
fun addDataSize(size: Long) {

    // For example, with dataSize 95, limit 100 and size 10, the total becomes 105, which is over
    // the limit, so eviction runs.
    GrowsnapApplication.instance.dataSize = GrowsnapApplication.instance.dataSize + size

    if (GrowsnapApplication.instance.dataSize > GrowsnapApplication.instance.limitDiskSize) {
        // 容量オーバーの場合古いファイルから削除する
        clearOldCache()
    }
}

/**
 * 古いファイルを削除する
 */
private fun clearOldCache() {

    val parent = GrowsnapApplication.instance.persistenceDir!!

    // Oldest first, across every file under persistenceDir, whatever its user or key.
    val fileList = getFileList(parent).sortedBy {
        it.lastModified()
    }

    try {

        for (i in 0 until fileList.size) {

            // The length is subtracted even if delete fails. Deletion stops as soon as the total
            // is at or below the limit.
            val deleteSize = fileList[i].length()
            GrowsnapApplication.instance.dataSize = GrowsnapApplication.instance.dataSize - deleteSize
            fileList[i].delete()

            if (GrowsnapApplication.instance.dataSize <= GrowsnapApplication.instance.limitDiskSize) {
                break
            }
        }

    } catch (e: Exception) {

    }
}

/**
 * Walks folders recursively and returns only files, never the folders themselves. A non-folder
 * parent returns a list holding just itself.
 */
private fun getFileList(parent: File): ArrayList<File> {

    val list = ArrayList<File>()
    if (parent.isDirectory) {

        parent.listFiles().forEach { file ->

            if (file.isDirectory) {
                getFileList(file).forEach { childFile ->
                    list.add(childFile)
                }
            } else {
                list.add(file)
            }
        }

    } else {

        Log.log(parent.path + " = " + parent.length())
        list.add(parent)
    }

    return list
}

/**
 * Reads the cache that saveThemeIcon writes and returns null when it is absent.
 */
fun getThemeIconFromDevice(context: Context, themeId: Int): Bitmap? {
    val filename = "t_${themeId}.jpg"
    val directory = context.cacheDir
    val file = File(directory.path + "/gs_calendar/" + filename)
    if (!file.exists()) {
        return null
    }

    return BitmapFactory.decodeFile(file.path)
}

/**
 * Returns true only after the icon is written to cacheDir/gs_calendar/t_<id>.jpg. Returns false on
 * a null response, bad JSON, status 600 (which also shows the alert), a missing thumbnail "1", or
 * a Glide failure.
 */
suspend fun saveThemeIcon(context: Context, themeId: Int, width: Int, height: Int):Boolean {
    return suspendCoroutine { cont ->
        GlobalScope.launch {
            // get thema icons
            Api.getTemplateParts(themeId, 1)?.let { res ->
                val json = try {
                    JSONObject(res)
                } catch (e: JSONException) {
                    // TODO: message alert
                    cont.resume(false)
                    return@launch
                }
                // A status of 600 carries a message that is shown through the API interface's
                // alert.
                if(json.has("status") && json.get("status") == 600) {
                    Api.apiInterface?.onAlertMessage(json.get("message") as String)
                    cont.resume(false)
                    return@launch
                }

                // template icon
                if (json.has("thumbnail") && json.getJSONObject("thumbnail").has("1")) {
                    // The width and height passed to CustomTarget set the size Glide loads at.
                    val url = json.getJSONObject("thumbnail").getString("1")
                    // Glide attaches its target on the main thread only.
                    withContext(Dispatchers.Main) { Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>(width, height) {
                        // Glide starts a failed load again when the network returns, but the
                        // caller is resumed only once.
                        private var resumed = false

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            val filename = "t_${themeId}.jpg"
                            val directory = context.cacheDir
                            val tDir = File(directory.path + "/gs_calendar")
                            if (!tDir.exists()) {
                                tDir.mkdir()
                            }
                            val tFile = File(tDir, filename)
                            // The icon is written as JPEG at quality 50, and use closes the
                            // stream.
                            FileOutputStream(tFile).use { fOut ->
                                resource.compress(Bitmap.CompressFormat.JPEG, 50, fOut)
                            }

                            if (!resumed) cont.resume(true)
                            resumed = true
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            if (!resumed) cont.resume(false)
                            resumed = true
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                    }) }

                } else cont.resume(false)
            } ?: cont.resume(false)
        }
    }
}
