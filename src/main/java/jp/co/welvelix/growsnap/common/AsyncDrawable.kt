/*
 * Lets a placeholder image carry the image loader task that fills its ImageView, so the task can
 * be found again from the view itself.
 */
package jp.co.welvelix.growsnap.common

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import java.lang.ref.WeakReference

/**
 * 非同期画像ロード(GrowsnapListImageLoaderTask)を紐付けたBitmapDrawable
 */
class AsyncDrawable(res: Resources, loadingBitmap: Bitmap?, task: GrowsnapListImageLoaderTask)
    : BitmapDrawable(res, loadingBitmap) {

    /**
     * Held weakly, so the drawable does not keep the task alive; get() then yields null once the
     * task is collected.
     */
    private val workerTaskRef: WeakReference<GrowsnapListImageLoaderTask> = WeakReference(task)

    companion object {

        /**
         * ImageViewに紐付いた非同期画像ロードのオブジェクトを取得
         */
        fun getWorkerTask(imageView: ImageView?): GrowsnapListImageLoaderTask? =
            (imageView?.drawable as? AsyncDrawable)?.workerTaskRef?.get()
    }
}
