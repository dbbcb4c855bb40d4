/*
 * Invoked as a function to show an alert with the gallery_image_small message and one positive
 * button that only closes it.
 */
package jp.co.welvelix.growsnap

import android.app.AlertDialog

class ImageSizeInfoAction (val mActivity: GalleryActivity) : () -> Unit {
    override fun invoke() {
        val alertDialog = AlertDialog.Builder(mActivity)
        alertDialog.setMessage(mActivity.resources.getString(R.string.gallery_image_small))
        alertDialog.setPositiveButton(android.R.string.yes) { _, _ ->
        }
        alertDialog.create().show()
    }
}
