/*
 * Shows a received photo file in a list row's image view, plays the row's animation, and stores
 * the file's path in the row's bound data. A null file changes nothing.
 */
package jp.co.welvelix.growsnap

import android.graphics.BitmapFactory

import java.io.File

class BindPhotoCallback(private val holder: GrowsnapInputActivity.FamilyListAdapter.ViewHolder, private val data: GrowsnapInputActivity.BindTagData)  : (File?)-> Unit {
    override fun invoke(file: File?) {
        file?.let { f ->
            holder.imageView.startAnimation(holder.anim)
            holder.imageView.setImageBitmap(BitmapFactory.decodeFile(f.path))
            data.photoStoragePath = f.path
        }
    }
}
