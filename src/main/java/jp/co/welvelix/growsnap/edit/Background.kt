/*
 * Draws a template's background image and serializes its layout. prepare must run before drawTo,
 * because it puts the file's Image into the template's shared cache, and drawTo draws nothing when
 * the cache has no entry. load reads the name and flip flag on top of the Parts fields, and
 * appendToJSON writes the geometry, print location and keys back as map entries.
 */
package jp.co.welvelix.growsnap.edit

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import java.io.File
import org.json.JSONObject

class Background(template: Template) : Parts(template) {

    lateinit var name: String
    var flipX: Boolean = false
    lateinit var file: File
    lateinit var image: Image
    private val tempMatrix = Matrix()

    override fun load(item: JSONObject) {
        super.load(item)
        this.name = item.getString("name")
        this.flipX = item.getBoolean("flip_x")
    }

    override fun drawTo(canvas: Canvas) {
        // Looked up by file, so parts that share a file share one decoded Image.
        val image = template.imageCache[file]
        if (image != null) {
            tempMatrix.reset()
            // Transforms apply in this order: stretch the image's original size to the part's
            // width and height (a 100-wide image in a 200-wide part gets factor 2), then the user
            // scale, then rotation about the origin, and finally the move to x and y.
            tempMatrix.postScale((width / image.originWidth).toFloat(), (height / image.originHeight).toFloat())
            tempMatrix.postScale(scaleX.toFloat(), scaleY.toFloat())
            tempMatrix.postRotate(rotate.toFloat())
            tempMatrix.postTranslate(x.toFloat(), y.toFloat())
            canvas.concat(tempMatrix)
            val bitmap = image.bitmap
            val paint = Paint()
            paint.isAntiAlias = true
            paint.isFilterBitmap = true
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint)
        }
    }

    override fun getRegionPath(path: Path, matrix: Matrix, hitToBounds: Boolean) {
        // The background adds no region to the path.
    }

    override fun prepare() {
        // Creates an Image only once per file; later calls reuse the cached one.
        if (!template.imageCache.containsKey(file)) {
            template.imageCache[file] = Image(file)
        }
    }

    override fun appendToJSON(item: MutableMap<String, Any>) {
        // Recomputes the print coordinates first, so the print values written below match the
        // current geometry and flip.
        this.updatePrintLocation(flipX)
        item["name"] = name
        item["width"] = width.toString()
        item["height"] = height.toString()
        item["x"] = x.toString()
        item["y"] = y.toString()
        item["rotate"] = rotate.toString()
        item["flip_x"] = flipX.toString()
        item["scale_x"] = scaleX.toString()
        item["scale_y"] = scaleY.toString()
        item["center_x_print"] = centerXPrint.toString()
        item["center_y_print"] = centerYPrint.toString()
        item["x_print"] = xPrint.toString()
        item["y_print"] = yPrint.toString()
        item["item_key"] = itemKey
        item["base_key"] = baseKey
        item["zindex"] = zIndex
    }

    override fun clone(): Parts {
        return this
    }

    override fun toString(): String {
        return "Background(name='$name', flipX=$flipX, file=$file, image=$image)"
    }

}
