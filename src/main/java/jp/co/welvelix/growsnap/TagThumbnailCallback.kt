/*
 * Decodes the received file into a bitmap for the center tag thumbnail; when that view is null,
 * the decode is skipped entirely.
 */
package jp.co.welvelix.growsnap

import android.graphics.BitmapFactory

import java.io.File

import jp.co.welvelix.growsnap.component.RoundRectImageView

internal class TagThumbnailCallback(
    private val centerTagThumbnail: RoundRectImageView?
): (File?) -> Unit {
    override fun invoke(file: File?) {
        centerTagThumbnail?.setImageBitmap(BitmapFactory.decodeFile(file?.path))
    }
}
