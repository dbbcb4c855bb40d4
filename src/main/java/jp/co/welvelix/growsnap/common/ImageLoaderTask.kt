/*
 * Loads a bitmap on a background thread from the File that getFile hands back, reusing the
 * mMemoryCache entry keyed by that file's path, and can pass the result through the listener's
 * blur hook. doInBackground expects four string params: a directory, a file path, the view width
 * and the view height. The worker thread blocks until getFile's callback delivers a File. Non-null
 * results go to onSuccess, and a cancellation forwards whatever result exists to onCancel.
 */
package jp.co.welvelix.growsnap.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * ファイルを非同期でロードするクラス
 */
open class ImageLoaderTask (
        private val needBlur: Boolean = false,
        private val connectAccountS3Dir: String? = null
        ) : AsyncTask<String, Unit, Bitmap?>() {

    /**
     * Handles progress, success, cancel and blur calls; a freshly decoded bitmap is only sent to
     * onBlur when this is set.
     */
    var listener: ImageLoaderTaskListener? = null
    // ファイル名
    var fileName: String? = null

    /**
     * バックグラウンドでの処理
     */
    override fun doInBackground(vararg params: String): Bitmap? {

        // 引数処理
        val s3Dir = params[0]
        val filePath = params[1]
        val viewWidth = params[2].toInt()
        val viewHeight = params[3].toInt()
        // Recorded so ListenerAsyncDrawable.cancelWorkerTask can tell whether this task is already
        // loading the same path.
        this.fileName = filePath

        // suspendCoroutine turns getFile's callback into a blocking call on this background
        // thread, so the task cannot finish until that callback runs.
        val file = runBlocking {
            return@runBlocking suspendCoroutine<File?> {continuation ->
                getFile(s3Dir, filePath, connectAccountS3Dir) {
                    continuation.resume(it)
                }
            }
        }

        if (file == null) {
            return null
        } else if (file.path == null) {
            // 読み込むファイル名がNull
            return null
        }

        // キャッシュがあれば返す
        val cacheBitmap = this.getCachedFile(file.path)
        if (cacheBitmap != null) {
            return cacheBitmap
        }

        // オプションの設定
        val opt = initOption(file.path, viewHeight, viewWidth)

        // デコードしてBitmapを生成
        val bitmap = BitmapFactory.decodeFile(file.path, opt)
        if (bitmap != null) {
            mMemoryCache?.put(file.path, bitmap)
        }

        // ぼかしが必要ならぼかし処理する(ぼかしがない場合はそのまま返す)
        return if (needBlur && this.listener != null && bitmap != null) {
            this.listener?.onBlur(bitmap)
        } else {
            bitmap
        }
    }

    override fun onProgressUpdate(vararg values: Unit?) {
        this.listener?.onProgress()
    }

    override fun onCancelled() {
        this.listener?.onCancel(null)
    }

    override fun onCancelled(result: Bitmap?) {
        this.listener?.onCancel(result)
    }

    /**
     * バックグランドでの処理後
     */
    override fun onPostExecute(result: Bitmap?) {
        // A null result, such as a missing file or a failed decode, triggers no callback at all.
        if (result != null) {
            this.listener?.onSuccess(result)
        }
    }

    private fun getCachedFile(fileUri: String): Bitmap? {
        val bitmap = mMemoryCache?.get(fileUri) ?: return null
        return if (this.needBlur) {
            this.listener?.onBlur(bitmap)
        } else {
            bitmap
        }
    }

    /**
     * リスナ
     */
    interface ImageLoaderTaskListener {
        fun onProgress()
        fun onSuccess(bitmap: Bitmap)
        fun onCancel(bitmap: Bitmap?)
        fun onBlur(bitmap: Bitmap): Bitmap?
    }
}
