/*
 * Receives image-loader callbacks for a child thumbnail view and puts a loaded bitmap into its
 * image view; progress and cancel events do nothing.
 */
package jp.co.welvelix.growsnap.component

import android.graphics.Bitmap
import jp.co.welvelix.growsnap.common.ImageLoaderTask

class ChildIconLoaderListener(private val imageViewBase: GsEditChildThumbView) : ImageLoaderTask.ImageLoaderTaskListener {
    override fun onProgress() {

    }

    override fun onSuccess(bitmap: Bitmap) {
        imageViewBase.imageView.setImageBitmap(bitmap)
    }

    /**
     * Returns the bitmap unchanged, so no blur is applied.
     */
    override fun onBlur(bitmap: Bitmap): Bitmap {
        return bitmap
    }

    override fun onCancel(bitmap: Bitmap?) {

    }
}
