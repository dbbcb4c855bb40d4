/*
 * Decodes an image file into a bitmap when constructed and records the decoded width and height.
 * `detectFace` runs the Play services face detector in fast mode, with no tracking or
 * classification, over that bitmap. It then stores each face's bounding box, in bitmap pixel
 * coordinates, in `faces`, which replaces the previous results.
 */
package jp.co.welvelix.growsnap.edit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF

import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.face.FaceDetector

import java.io.File

class Image(file: File) {
    var addedByEditing = false

    var originPath: String? = null
    var faces = ArrayList<RectF>()
    var bitmap: Bitmap
    var originWidth = 0
    var originHeight = 0

    init {
        val options = BitmapFactory.Options()
        // If decoding fails, the result is null and construction ends in an exception.
        val bitmap = BitmapFactory.decodeFile(file.path, options)
        this.bitmap = bitmap
        originWidth = bitmap.width
        originHeight = bitmap.height
    }

    fun detectFace(context: Context) {
        // Clearing first keeps repeated calls from piling up old boxes.
        faces.clear()
        val detector = FaceDetector.Builder(context)
                .setProminentFaceOnly(false)
                .setTrackingEnabled(false)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setMode(FaceDetector.FAST_MODE)
                .setClassificationType(FaceDetector.NO_CLASSIFICATIONS)
                .build()

        val frame = Frame.Builder().setBitmap(bitmap).setRotation(0).build()
        val results = detector.detect(frame)
        // A new detector is built and released on each call, for this single detect.
        detector.release()

        for (i in 0 until results.size()) {
            val face = results.valueAt(i)
            // A face whose fields throw while being read is skipped and leaves no box.
            try {
                val left = face.position.x
                val top = face.position.y
                val right = left + face.width
                val bottom = top + face.height
                faces.add(RectF(left, top, right, bottom))
            } catch (e: Exception) {}
        }
    }
}
