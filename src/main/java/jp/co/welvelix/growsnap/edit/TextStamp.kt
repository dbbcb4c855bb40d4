/*
 * Draws an image stamp onto a template canvas, tests touches against its visible pixels, and
 * writes its placement out as JSON. The image comes from the template's shared imageCache, which
 * prepare fills for file. Until then, drawTo draws nothing and every touch passes through. drawTo
 * and passThroughForHit build the same transform: an optional horizontal mirror, a fit to width by
 * height, the user scale, the rotation, then a move to x,y. file is not read by load, so it must
 * be assigned before prepare.
 */
package jp.co.welvelix.growsnap.edit

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import java.io.File
import kotlin.math.floor
import org.json.JSONObject

class TextStamp(template:Template):Parts(template) {
    /**
     * Scratch objects are reused by each draw and hit test so those calls allocate no matrix or
     * point array.
     */
    private val tempMatrix = Matrix()
    private val tempPoint = FloatArray(2)

    lateinit var name:String
    lateinit var file: File
    var flipX = false

    /**
     * Only name and flip_x are read here; an absent flip_x means not mirrored.
     */
    override fun load(item: JSONObject) {
        super.load(item)
        name = item.getString("name")
        flipX = item.optBoolean("flip_x", false)
    }

    override fun drawTo(canvas: Canvas) {
        val image = template.imageCache[file] ?: return
        tempMatrix.reset()
        // Mirror first, then shift back into range: with originWidth 200, source x 50 becomes -50,
        // then 150.
        if (flipX) {
            tempMatrix.postScale(-1f, 1f)
            tempMatrix.postTranslate(image.originWidth.toFloat(), 0f)
        }
        // Fits the source size to the part's box; originWidth 200 with width 100 gives factor 0.5.
        tempMatrix.postScale(width.toFloat() / image.originWidth, height.toFloat() / image.originHeight)
        tempMatrix.postScale(scaleX.toFloat(), scaleY.toFloat())
        tempMatrix.postRotate(rotate.toFloat())
        tempMatrix.postTranslate(x.toFloat(), y.toFloat())
        canvas.concat(tempMatrix)

        canvas.drawBitmap(image.bitmap, 0f, 0f, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
    }

    /**
     * Returns true when the touch misses and should go through to parts below; with no cached
     * image it always does.
     */
    override fun passThroughForHit(x: Float, y: Float): Boolean {
        val image = template.imageCache[file]?:return true
        tempMatrix.reset()
        if (flipX) {
            tempMatrix.postScale(-1f, 1f)
            tempMatrix.postTranslate(image.originWidth.toFloat(), 0f)
        }
        tempMatrix.postScale(width.toFloat() / image.originWidth, height.toFloat() / image.originHeight)
        tempMatrix.postScale(scaleX.toFloat(), scaleY.toFloat())
        tempMatrix.postRotate(rotate.toFloat())
        tempMatrix.postTranslate(this.x.toFloat(), this.y.toFloat())
        // The inverse turns a canvas touch into the stamp's own bitmap pixel coordinates.
        tempMatrix.invert(tempMatrix)
        tempPoint[0] = x
        tempPoint[1] = y
        tempMatrix.mapPoints(tempPoint)
        // floor rather than truncation, so -0.5 lands on pixel -1 and not on pixel 0.
        val xInt = floor(tempPoint[0]).toInt()
        val yInt = floor(tempPoint[1]).toInt()
        val bitmap = image.bitmap
        val w = bitmap.width
        val h = bitmap.height
        // The touch hits the stamp if any non-transparent pixel lies within 2px of the mapped point
        for (px in xInt - 2..xInt + 2) {
            if (px !in 0 until w) continue
            for (py in yInt - 2..yInt + 2) {
                if (py !in 0 until h) continue
                val color = bitmap.getPixel(px, py)
                // The top byte of the ARGB color is alpha; any nonzero alpha counts as a hit.
                if((color ushr 24) > 0) return false
            }
        }
        return true
    }

    /**
     * Adds an Image only once per file, so stamps sharing a file share one cache entry.
     */
    override fun prepare() {
        if(!template.imageCache.containsKey(file)){
            template.imageCache[file] = Image(file)
        }
    }

    /**
     * Print fields are refreshed before writing; numbers and the flag are stored as strings.
     */
    override fun appendToJSON(item: MutableMap<String, Any>) {
        updatePrintLocation(flipX)
        item["name"] = name
        item["x"] = x.toString()
        item["y"] = y.toString()
        item["scale_x"] = this.scaleX.toString()
        item["scale_y"] = scaleY.toString()
        item["width"] = width.toString()
        item["height"] = height.toString()
        item["rotate"] = rotate.toString()
        item["flip_x"] = flipX.toString()
        item["center_x_print"] = centerXPrint.toString()
        item["center_y_print"] = centerYPrint.toString()
        item["x_print"] = xPrint.toString()
        item["y_print"] = yPrint.toString()
        item["item_key"] = itemKey
        item["zindex"] = zIndex
        item["base_key"] = baseKey
    }

    private fun updatePrintState() {
        val tempMatrix = tempMatrix
        val tempPoint = tempPoint
        tempMatrix.reset()
        if (flipX) {
            tempMatrix.postScale(-1f, 1f)
            tempMatrix.postTranslate(width.toFloat(), 0f)
        }
        tempMatrix.postScale(scaleX.toFloat(), scaleY.toFloat())
        tempMatrix.postRotate(rotate.toFloat())
        tempMatrix.postTranslate((x + 18.897637795275593).toFloat(), (y + 18.897637795275593).toFloat())
        tempPoint[0] = (width / 2.0).toFloat()
        tempPoint[1] = (height / 2.0).toFloat()
        tempMatrix.mapPoints(tempPoint)
        centerXPrint = tempPoint[0].toDouble()
        centerYPrint = tempPoint[1].toDouble()
        xPrint = x + 18.897637795275593
        yPrint = y + 18.897637795275593
    }

    /**
     * copyTo carries the base fields; the fields this class adds are copied after it.
     */
    override fun clone(): Parts {
        val p = TextStamp(template)
        copyTo(p)
        p.file = file
        p.name = name
        p.flipX = flipX
        return p
    }
}
