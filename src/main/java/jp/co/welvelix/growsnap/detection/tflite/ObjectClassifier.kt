/*
 * Runs an SSD object detector with TensorFlow Lite. create memory-maps the model, reads one label
 * per line and builds a single-threaded interpreter. recognizeImage packs a square bitmap into the
 * input buffer, runs the model and turns up to ten outputs into Recognition entries.
 * getTransformMatrix builds the matrix that brings a frame to the input size and rotation.
 */
package jp.co.welvelix.growsnap.detection.tflite

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Matrix
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import org.tensorflow.lite.Interpreter

/**
 * SSD型の物体検出モデル（TensorFlow Lite）で画像内の物体を検出する
 */
class ObjectClassifier private constructor(
        private val interpreter: Interpreter,
        private val labels: List<String>,
        private val inputSize: Int,
        private val isQuantized: Boolean) {

    /**
     * 検出結果
     */
    class Recognition(val id: String, val title: String, val confidence: Float?, val location: FloatArray)

    companion object {
        // 1画像あたりの検出数
        private const val NUM_DETECTIONS = 10
        private const val ASSET_PREFIX = "file:///android_asset/"

        /**
         * The model is memory-mapped from the assets, so it must be stored uncompressed. A missing
         * model or label file throws IOException.
         */
        @Throws(IOException::class)
        fun create(assets: AssetManager, modelFilename: String, labelFilename: String, inputSize: Int, isQuantized: Boolean): ObjectClassifier {
            val model = loadModelFile(assets, modelFilename)
            // A label file name may carry the asset URL prefix, which is stripped; the model name
            // is passed to openFd unchanged.
            val labels = assets.open(labelFilename.removePrefix(ASSET_PREFIX)).bufferedReader().use { it.readLines() }
            return ObjectClassifier(Interpreter(model, Interpreter.Options().setNumThreads(1)), labels, inputSize, isQuantized)
        }

        @Throws(IOException::class)
        private fun loadModelFile(assets: AssetManager, modelFilename: String): MappedByteBuffer {
            val fd = assets.openFd(modelFilename)
            FileInputStream(fd.fileDescriptor).use {
                // The mapping stays valid after the stream is closed, since a FileChannel mapping
                // does not depend on its channel.
                return it.channel.map(FileChannel.MapMode.READ_ONLY, fd.startOffset, fd.declaredLength)
            }
        }

        /**
         * Maps a source frame onto the destination size, turned by rotation degrees (a multiple of
         * 90). Without maintainAspectRatio each axis is stretched on its own.
         */
        fun getTransformMatrix(srcWidth: Int, srcHeight: Int, dstWidth: Int, dstHeight: Int, rotation: Int, maintainAspectRatio: Boolean): Matrix {
            val matrix = Matrix()
            // 中心を原点に移して回転する
            matrix.postTranslate(-srcWidth / 2f, -srcHeight / 2f)
            matrix.postRotate(rotation.toFloat())
            // True for 90 and 270 and their negatives, where width and height swap; 0 and 180 give
            // (0+90)%180=90, so false.
            val transpose = (Math.abs(rotation) + 90) % 180 == 0
            val inWidth = if (transpose) srcHeight else srcWidth
            val inHeight = if (transpose) srcWidth else srcHeight
            var scaleX = dstWidth / inWidth.toFloat()
            var scaleY = dstHeight / inHeight.toFloat()
            if (maintainAspectRatio) {
                // Taking the larger scale fills the destination and crops the overflow: 640x480
                // turned 90 into 300x300 gives 300/480=0.625 and 300/640≈0.47, both become 0.625,
                // and the 640 side spans 400 px.
                scaleX = Math.max(scaleX, scaleY)
                scaleY = scaleX
            }
            matrix.postScale(scaleX, scaleY)
            matrix.postTranslate(dstWidth / 2f, dstHeight / 2f)
            return matrix
        }
    }

    /**
     * The bitmap must be inputSize square. Locations come back as fractions of the input, in the
     * order top, left, bottom, right.
     */
    fun recognizeImage(bitmap: Bitmap): List<Recognition> {
        val pixels = IntArray(inputSize * inputSize)
        // Reads the top-left inputSize square, using the bitmap's own width as the row stride.
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, inputSize, inputSize)
        val bytesPerChannel = if (isQuantized) 1 else 4
        // Three channels per pixel: a 300x300 input takes 270,000 bytes quantized or 1,080,000 as
        // floats.
        val imgData = ByteBuffer.allocateDirect(inputSize * inputSize * 3 * bytesPerChannel).order(ByteOrder.nativeOrder())
        for (p in pixels) {
            // Shifts 16, 8 and 0 pick red, green and blue from the ARGB int; alpha is dropped.
            for (shift in intArrayOf(16, 8, 0)) {
                val c = (p shr shift) and 0xff
                // 量子化モデルは0..255のまま、浮動小数モデルは-1..1に正規化する
                if (isQuantized) imgData.put(c.toByte()) else imgData.putFloat((c - 127.5f) / 127.5f)
            }
        }
        val locations = arrayOf(Array(NUM_DETECTIONS) { FloatArray(4) })
        val classes = arrayOf(FloatArray(NUM_DETECTIONS))
        val scores = arrayOf(FloatArray(NUM_DETECTIONS))
        val count = FloatArray(1)
        // Output tensors 0 to 3 receive boxes, class indexes, scores and the detection count, each
        // for a batch of one.
        interpreter.runForMultipleInputsOutputs(arrayOf<Any>(imgData), mapOf<Int, Any>(0 to locations, 1 to classes, 2 to scores, 3 to count))

        val results = ArrayList<Recognition>()
        // The count arrives as a float and is capped at the ten slots allocated.
        for (i in 0 until Math.min(NUM_DETECTIONS, count[0].toInt())) {
            // The first label is the background, so class 0 is labels[1].
            val title = labels.getOrNull(classes[0][i].toInt() + 1) ?: continue
            results.add(Recognition(i.toString(), title, scores[0][i], locations[0][i]))
        }
        return results
    }
}
