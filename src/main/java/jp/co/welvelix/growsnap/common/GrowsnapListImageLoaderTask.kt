/*
 * Loads an image file for a list ImageView on a background thread, decodes it near a target size
 * and hands it to the view on the main thread. doInBackground fetches the file through getFile or
 * getFileProgress, then either reuses a bitmap from mMemoryCache, keyed by file path, or decodes a
 * new one and stores it there. onPostExecute applies the result only if this task is still the one
 * AsyncDrawable links to the view. It then replays any pending animation, swaps the progress bar
 * for the image and can paint a watermark.
 */
package jp.co.welvelix.growsnap.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.os.AsyncTask
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.ProgressBar
import java.io.File
import java.lang.ref.WeakReference
import jp.co.welvelix.growsnap.R
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class GrowsnapListImageLoaderTask(
        imageView: ImageView,
        progressView: ProgressBar? = null,
        private val needsWatermark: Boolean = false,
        private val connectAccountS3Dir: String? = null
) : AsyncTask<String, Unit, Bitmap>() {

    var fileName: String? = null
    /**
     * Held weakly so a destroyed screen's views can be collected while the download runs; every
     * use re-reads get() and checks it for null.
     */
    private val imageViewReference = WeakReference(imageView)
    private var progressReference: WeakReference<ProgressBar?>? = null

    init {
        if (progressView != null) {
            progressReference = WeakReference(progressView)
        }
    }

    /**
     * Expects params in the order s3 directory, secured file name, target width, target height;
     * the last two must parse as integers or parseInt throws.
     */
    override fun doInBackground(vararg params: String): Bitmap? {
        val s3dir = params[0]
        val securedFileName = params[1]
        val targetWidth = Integer.parseInt(params[2])
        val targetHeight = Integer.parseInt(params[3])
        fileName = securedFileName

        // Blocks this worker thread until the download callback resumes the continuation with the
        // file or null; the progress variant is used only while the progress bar still exists.
        val file = runBlocking {
            // ダウンロードしたファイル情報を取得
            suspendCoroutine<File?> { continuation ->
                if (progressReference != null && progressReference?.get() != null) {
                    getFileProgress(s3dir, securedFileName, connectAccountS3Dir, { continuation.resume(it) },
                            { rc, kb, pkb ->

                            })
                } else {
                    getFile(s3dir, securedFileName, connectAccountS3Dir, {
                        continuation.resume(it)
                    })
                }
            }
        }

        if(file != null) {
            //  キャッシュにデータがあるかどうかチェックし、あれば早期リターン
            val cachedBitmap: Bitmap? = mMemoryCache?.get(file.path)
            // A cache hit skips decoding, but the view's animation must be cleared on the main
            // thread because views cannot be touched from this thread.
            if(cachedBitmap != null) {
                // アニメーションをクリアする
                if (imageViewReference != null) {
                    GlobalScope.launch(Dispatchers.Main) {
                        val imageView = imageViewReference.get()
                        if (imageView != null) {
                            imageView.animation = null
                        }
                    }
                }

                return cachedBitmap
            }

            val resize = initOption(file.path, targetHeight, targetWidth)
            val newBitmap: Bitmap? = BitmapFactory.decodeFile(file.path, resize)

            if (file.path != null && newBitmap != null) {
                // Stored under the file path, the same key looked up above.
                mMemoryCache?.put(file.path, newBitmap)
            }

            return newBitmap
        } else {
            return null
        }


    }

    override fun onPostExecute(bitmap: Bitmap?) {

        if (imageViewReference != null && bitmap != null) {
            // ImageViewは（例えば、そのアクティビティが破壊されガベージコレクションされたときのように）ダウンロードが終了する間に使用できないかもしれないことに注意してください
            val imageView = imageViewReference.get()
            val progressView: ProgressBar? = progressReference?.get()
            val bitmapWorkerTask = AsyncDrawable.getWorkerTask(imageView)
            // もしこの場合だけビットマップが設定されます このAsyncTaskは、関連したImageViewに関連した最新のものです（キャンセルされていない）
            val drawBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            // Skips the result of a stale task whose view has since been bound to another load.
            if (imageView != null && this == bitmapWorkerTask) {
                if(imageView.animation != null) {

                    // Restarts the view's pending animation and removes it from the view once it
                    // ends.
                    imageView.animation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationEnd(p0: Animation?) {
                            imageView.clearAnimation()
                            imageView.animation = null
                        }

                        override fun onAnimationRepeat(p0: Animation?) {}

                        override fun onAnimationStart(p0: Animation?) {}
                    })
                    imageView.startAnimation(imageView.animation)
                }

                if(progressView != null) {
                    progressView.visibility = View.GONE
                    imageView.visibility = View.VISIBLE
                }

                if(needsWatermark) {
                    val canvas = Canvas(drawBitmap)

                    val watermarkBitmap = BitmapFactory.decodeResource(GrowsnapApplication.getInstance().resources, R.drawable.gs_watermark)
                    val bw = watermarkBitmap.width
                    val bh = watermarkBitmap.height
                    val src = Rect(0, 0, bw, bh)

                    // ウオータマークの倍率（画像幅の45%）
                    val scaleWatermark = bitmap.width * 0.45f / bw
                    // ウオータマークの開始X
                    val startX = (bitmap.width * 0.540f)
                    // ウオータマークの開始Y
                    val startY = (bitmap.height * 0.920f)
                    // Example: a 1000×800 image and a 300×20 watermark give a scale of 1.5 and a
                    // dest rectangle from (540, 736) to (990, 766), near the bottom-right corner.
                    val rightX = (((bw * scaleWatermark) + startX))
                    val bottomY = ((bh * scaleWatermark) + startY)
                    val dest = RectF(startX, startY, rightX, bottomY)
                    canvas.drawBitmap(watermarkBitmap, src, dest, null)
                }

                imageView.setImageBitmap(drawBitmap);
            }
        }
    }

    override fun onCancelled(result: Bitmap?) {

    }
}
