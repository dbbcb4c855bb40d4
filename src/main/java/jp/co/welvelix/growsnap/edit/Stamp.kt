/*
 * Holds one bitmap stamp placed on a template. load reads its fields from JSON, and prepare puts
 * its image into the template's shared imageCache, keyed by file. drawTo and passThroughForHit
 * both depend on that cache entry. Both build the same placement matrix: optional mirror, fit to
 * width and height, scale, rotate, then move to x, y. Drawing applies that matrix to the canvas,
 * while hit testing inverts it to map a touch back into bitmap pixels; clone and appendToJSON
 * carry the stamp fields alongside the base state.
 */
package jp.co.welvelix.growsnap.edit

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

import java.io.File

import kotlin.math.floor

import org.json.JSONObject

class Stamp(template: Template) : Parts(template) {
    lateinit var name: String
    var flipX: Boolean = false
    lateinit var file: File

    /**
     * Scratch matrix and point reused by drawTo and passThroughForHit, which reset or overwrite
     * them before each use, so no matrix or array is allocated per call.
     */
    private var tempMatrix = Matrix()
    private var tempPoint = FloatArray(2)


    override fun load(item: JSONObject) {
        super.load(item)
        name = item.getString("name")
        flipX = item.getBoolean("flip_x")
        // origin_width is a string holding ten times the width, so "1250" becomes 125.0; a value
        // that fails to parse leaves width unchanged.
        if (item.has("origin_width")) {
            width = try {
                (item.getString("origin_width").toInt() / 10.0)
            } catch (e: Exception) {
                width
            }
        }
        if (item.has("origin_height")) {
            height = try {
                (item.getString("origin_height").toInt() / 10.0)
            } catch (e: Exception) {
                height
            }
        }
    }

    override fun prepare() {
        // Loads each file at most once per template, and stamps with the same file share the
        // cached Image; until this runs, drawTo draws nothing and passThroughForHit reports
        // pass-through.
        if (!template.imageCache.containsKey(file)) {
            template.imageCache[file] = Image(file)
        }
    }

    override fun drawTo(canvas: Canvas) {
        // 描画ルーティン
        template.imageCache[file]?.let { image ->
            tempMatrix.reset()
            // Mirrors around x = 0 and then shifts by the image width, so the flipped bitmap still
            // covers 0 to originWidth; pixel 10 of a 200-wide image lands at 190.
            if (flipX) {
                tempMatrix.postScale(-1f, 1f)
                tempMatrix.postTranslate(image.originWidth.toFloat(), 0f)
            }
            // Post operations apply in call order: the image is first fitted to width by height,
            // then scaled, then rotated about its own top-left corner, then moved to x, y.
            tempMatrix.postScale(width.toFloat() / image.originWidth.toFloat(), height.toFloat() / image.originHeight.toFloat())
            tempMatrix.postScale(scaleX.toFloat(), scaleY.toFloat())
            tempMatrix.postRotate(rotate.toFloat())
            tempMatrix.postTranslate(x.toFloat(), y.toFloat())
            canvas.concat(tempMatrix)
            // Anti-aliasing and bitmap filtering smooth the edges after scaling and rotation.
            canvas.drawBitmap(image.bitmap, 0f, 0f, Paint().apply {
                isAntiAlias = true
                isFilterBitmap = true
            })
        }
    }

    /**
     * Returns false when the canvas point x, y lands on or near a visible pixel of the stamp, and
     * true otherwise; a stamp whose image is not cached is treated as pass-through.
     */
    override fun passThroughForHit(x: Float, y: Float): Boolean {
        // 透過判定のルーティン
        template.imageCache[file]?.let { image ->
            tempMatrix.reset()
            if (flipX) {
                tempMatrix.postScale(-1f, 1f)
                tempMatrix.postTranslate(image.originWidth.toFloat(), 0f)
            }
            tempMatrix.postScale(width.toFloat() / image.originWidth.toFloat(), height.toFloat() / image.originHeight.toFloat())
            tempMatrix.postScale(scaleX.toFloat(), scaleY.toFloat())
            tempMatrix.postRotate(rotate.toFloat())
            tempMatrix.postTranslate(this.x.toFloat(), this.y.toFloat())
            // The same placement matrix is inverted in place, so mapPoints turns the canvas touch
            // into bitmap pixel coordinates.
            tempMatrix.invert(tempMatrix)
            tempPoint[0] = x
            tempPoint[1] = y
            tempMatrix.mapPoints(tempPoint)
            val tx = floor(tempPoint[0]).toInt()
            val ty = floor(tempPoint[1]).toInt()
            // Searches a 9 by 9 window, 4 pixels either side of the mapped point, and skips pixels
            // outside the bitmap, so a touch just beside an opaque edge still counts; a point
            // mapped to (0, 0) checks only 0 to 4 on each axis.
            val test = 4
            val bitmap = image.bitmap
            val w = bitmap.width
            val h = bitmap.height
            for (ix in tx - test .. tx + test) {
                if (ix in 0 until w) {
                    for (iy in ty - test .. ty + test) {
                        if (iy in 0 until h) {
                            // Any alpha above zero counts as visible and ends the search at once.
                            if (bitmap.getPixel(ix, iy) ushr 24 > 0) {
                                return false
                            }
                        }
                    }
                }
            }
            return true
        }
        return true
    }

    override fun clone(): Parts {
        val newParts = Stamp(template)
        // copyTo copies the base state, then the stamp fields are set; the clone keeps the same
        // File, so it uses the same cached image.
        copyTo(newParts)
        newParts.file = file
        newParts.name = name
        newParts.flipX = flipX
        return newParts
    }

    override fun appendToJSON(item: MutableMap<String, Any>) {
        // Recomputes the print position fields, passing flipX, before they are written below.
        updatePrintLocation(flipX)
        item["name"] = name
        // Numbers and the flag are stored as strings, while item_key, zindex and base_key go in as
        // they are.
        item["x"] = x.toString()
        item["y"] = y.toString()
        item["scale_x"] = scaleX.toString()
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

}
