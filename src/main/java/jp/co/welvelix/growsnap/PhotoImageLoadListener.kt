/*
 * Receives results from an ImageLoaderTask for a square photo cell and fades the loaded bitmap
 * into it. Progress and cancel callbacks do nothing.
 */
package jp.co.welvelix.growsnap

import android.graphics.Bitmap
import android.view.animation.AnimationUtils

import jp.co.welvelix.growsnap.common.ImageLoaderTask
import jp.co.welvelix.growsnap.component.SquareImageView

class PhotoImageLoadListener(
    private val imageView: SquareImageView,
    private val adapter: GrowsnapFragment.GrowsnapPhotoRecyclerViewAdapter,
    private val photoDataList: List<*>,
    private val indexRef: Int,
    private val position: Int,
    private val connectAccountS3Dir: String?,
    private val holder: GrowsnapFragment.GrowsnapPhotoRecyclerViewAdapter.ViewHolder,
    private val width: Int,
    private val height: Int
): ImageLoaderTask.ImageLoaderTaskListener {
    override fun onProgress() {}

    override fun onCancel(back: Bitmap?) {}

    /**
     * The bitmap is returned unchanged, so no blur is applied.
     */
    override fun onBlur(back: Bitmap): Bitmap = back

    override fun onSuccess(back: Bitmap) {
        // The fade-in animation is loaded through the holder's context and starts just before the
        // bitmap is set.
        imageView.startAnimation(AnimationUtils.loadAnimation(holder.context, R.anim.fadein))
        imageView.setImageBitmap(back)
    }
}
