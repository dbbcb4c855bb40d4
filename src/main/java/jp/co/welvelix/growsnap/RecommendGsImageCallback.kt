/*
 * Decodes the received file's path into a bitmap and sets it on the holder's recommendGs image
 * view.
 */
package jp.co.welvelix.growsnap

import android.graphics.BitmapFactory

import java.io.File

internal class RecommendGsImageCallback(
    private val holder: GrowsnapFragment.RecommendGsAdapter.ViewHolder
): (File?) -> Unit {
    override fun invoke(file: File?) {
        holder.recommendGs.setImageBitmap(BitmapFactory.decodeFile(file?.path))
    }
}
