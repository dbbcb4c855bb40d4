/*
 * A placeholder drawable that links an ImageView to the ImageLoaderTask filling it, so that a new
 * load can find and cancel an older one. The task is held through a WeakReference, so workerTask
 * returns null once the task has been collected.
 */
package jp.co.welvelix.growsnap.common

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import java.lang.ref.WeakReference

/**
 * 独自のListenerを設定可能なBitmapDrawable
 */
class ListenerAsyncDrawable(res: Resources, loadingBitmap: Bitmap?, task: ImageLoaderTask)
    : BitmapDrawable(res, loadingBitmap) {

    private val workerTaskRef: WeakReference<ImageLoaderTask> = WeakReference(task)

    companion object {

        /**
         * 非同期画像ロードのオブジェクトを取得
         */
        fun getWorkerTask(imageView: ImageView?): ImageLoaderTask? {
            if (imageView != null) {
                val d = imageView.drawable
                if (d is ListenerAsyncDrawable) {
                    return d.workerTask
                }
            }
            return null
        }

        /**
         * 非同期画像ロードのキャンセル処理
         *
         * @param fileName 読み込むファイルパス
         * @param imageView ImageView
         * @return キャンセル可：true, キャンセル不可：false
         */
        fun cancelWorkerTask(fileName: String, imageView: ImageView): Boolean {

            // 実行中の非同期タスクを取得
            val currentTask = getWorkerTask(imageView)

            // Returns false when the view's task is already loading the same fileName, so no
            // second load is needed. Any other task is cancelled with interruption. A result of
            // true, which also covers a view with no task, means a new load may start.
            if (currentTask != null) {

                if (currentTask.fileName == fileName) {
                    return false
                }

                // 処理をキャンセル
                currentTask.cancel(true)
            }

            return true
        }
    }

    /**
     * 自身がセットしたBitmapをロードしている非同期画像ロードのオブジェクトを取得
     *
     * @return 非同期画像ロードのオブジェクト
     */
    val workerTask: ImageLoaderTask?
        get() = this.workerTaskRef.get()
}
