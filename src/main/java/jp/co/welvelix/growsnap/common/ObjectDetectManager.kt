/*
 * Runs an ObjectClassifier, created from a quantized model in the assets, over a list of image
 * files and collects every detection with a confidence of at least 0.6. Each file is decoded,
 * drawn through a rotation-aware matrix onto a 300x300 ARGB bitmap, and passed to recognizeImage.
 * The classifier is built once per call, and if creating it throws IOException the result is an
 * empty list.
 */
package jp.co.welvelix.growsnap.common

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import java.io.IOException
import jp.co.welvelix.growsnap.detection.tflite.ObjectClassifier

object ObjectDetectManager {

    // 入力サイズ
    private const val OBJECT_DETECT_INPUT_SIZE = 300
    // 閾値
    private const val OBJECT_DETECT_TH = 0.6f
    // 量子化可否
    private const val OBJECT_DETECT_IS_QUANTIZED = true
    // modelファイル
    private const val OBJECT_DETECT_MODEL_FILE = "ssd_mobilenet.tflite"
    // 物体一覧
    private const val OBJECT_DETECT_LABELS_FILE = "file:///android_asset/labelmap.txt"

    fun detectObjectList(assets: AssetManager, bitmapFilePathList: List<String>) : List<ObjectClassifier.Recognition> {

        val resultList = mutableListOf<ObjectClassifier.Recognition>()

        // Create the Object Detector
        val objectClassifier: ObjectClassifier? = try {
            ObjectClassifier.create(
                    assets,
                    OBJECT_DETECT_MODEL_FILE,
                    OBJECT_DETECT_LABELS_FILE,
                    OBJECT_DETECT_INPUT_SIZE,
                    OBJECT_DETECT_IS_QUANTIZED)
        } catch (e: IOException) {
            Log.log("Failed: object detector create")
            null
        }

        if (objectClassifier == null) {
            return resultList
        }

        for (file in bitmapFilePathList) {
            // A file that fails to decode is skipped instead of ending the loop.
            val sourceBitmap = BitmapFactory.decodeFile(file) ?: continue
            val cropToFrameTransform: Matrix

            // 回転を取得
            val rotationDegrees = getImageRotation(file).toInt()

            // 入力サイズへの変換行列を取得
            cropToFrameTransform = ObjectClassifier.getTransformMatrix(
                    sourceBitmap.width,
                    sourceBitmap.height,
                    OBJECT_DETECT_INPUT_SIZE,
                    OBJECT_DETECT_INPUT_SIZE,
                    rotationDegrees,
                    false)
            // A new 300x300 bitmap is made for each file, and the matrix from getTransformMatrix
            // maps the source size and rotation onto it.
            val tmpCanvas = Bitmap.createBitmap(OBJECT_DETECT_INPUT_SIZE, OBJECT_DETECT_INPUT_SIZE, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(tmpCanvas)
            canvas.drawBitmap(sourceBitmap, cropToFrameTransform, null)

            // 物体検出結果の取得
            val results = objectClassifier.recognizeImage(tmpCanvas)
            for (d in results) {
                // Detections with a null confidence are dropped. Results from all files are kept
                // together, so the same label can appear several times.
                if (d.confidence != null && d.confidence >= OBJECT_DETECT_TH) {
                    // 閾値以上の場合重複可で結果に追加
                    resultList.add(d)
                }
            }
        }

        // The list is ordered by highest confidence first across all files.
        return resultList.sortedByDescending { it.confidence }
    }

}
