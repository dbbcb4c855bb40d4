/*
 * Represents one text element of an edited layout as vector outlines that are fetched, parsed,
 * positioned and drawn. load fills the text properties from JSON. requestRender builds server
 * parameters, passes them to the template's textResolver, and feeds the returned byte stream to
 * prepare. prepare parses the stream into pathData, and updateAdditionalPath turns that into
 * additionalPath, moving x, y and width so that non-free text keeps its alignment. drawTo,
 * getRegionPath, getSVG and appendToJSON then read that shared state, so load must run before any
 * of them because type, color and align are lateinit.
 */
package jp.co.welvelix.growsnap.edit

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

import java.io.DataInputStream
import java.io.EOFException
import java.io.InputStream
import java.net.URLDecoder

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.max

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import org.json.JSONObject

/**
 * フォーマット済テキスト
 */
class Text(template: Template): Parts(template) {
    /**
     * Segment kinds decoded by prepare; CURVE is a quadratic segment with a single control point.
     */
    enum class PathType {
        CURVE, MOVE, LINE, CLOSE
    }

    /**
     * ax/ay hold the end point; cx/cy are filled only for CURVE, and a new segment starts as
     * CLOSE.
     */
    private class PathSegment {
        var type = PathType.CLOSE
        var ax = 0f
        var ay = 0f
        var cx = 0f
        var cy = 0f
    }

    // インスタンス変数
    lateinit var type: String
    /**
     * load assigns this only when free is true; clone copies it across.
     */
    lateinit var value: String
    var font = 0
    var size = 0.0
    lateinit var color: String
    lateinit var align: String
    /**
     * Set by the resolver callback in requestRender just before prepare reads it.
     */
    lateinit var stream: InputStream
    /**
     * The render job in flight; a new requestRender cancels it before starting another.
     */
    private var task: Deferred<*>? = null
    val free: Boolean
        get() = type == "free"
    var svgName: String = ""
    /**
     * Parsed outline in stream coordinates; prepare replaces the list, while getSVG,
     * updateAdditionalPath and clone read it.
     */
    private var pathData = ArrayList<PathSegment>()
    /**
     * Scratch matrix shared by drawTo and updateAdditionalPath, reset before each use.
     */
    private val tempMatrix = Matrix()
    private val paint = Paint().apply { isAntiAlias = true }
    /**
     * Outline after alignment shifts, in part-local coordinates; drawTo fills it and getRegionPath
     * takes its bounds.
     */
    private val additionalPath = Path()

    companion object {
        // Smallest box width for non-free text; narrower outlines are padded according to align.
        const val MIN_WIDTH = 50f
        // Language to font number to font name; an unknown language or number makes the !! lookups
        // in getServerRenderingParameter throw.
        private val fonts = HashMap<String, Map<Int, String>>()

        init {
            val ja = HashMap<Int, String>()
            val en = HashMap<Int, String>()
            fonts["ja"] = ja
            fonts["en"] = en

            ja[1] = "RodinPro-DB"
            ja[2] = "TsukuGoPro-M"
            ja[3] = "UDMinchoPro-DB"
            ja[4] = "SeuratPro-M"
            ja[5] = "UDKakugo_SmallPr6-DB"
            ja[6] = "TsukuOldGothicStd-B"
            ja[7] = "ChiaroStd-B"
            ja[8] = "TsukuARdGothicStd-B"

            en[1] = "RodinPro-DB"
            en[2] = "TsukuGoPro-M"
            en[3] = "UDMinchoPro-DB"
            en[4] = "SeuratPro-M"
            en[5] = "UDKakugo_SmallPr6-DB"
            en[6] = "TsukuOldGothicStd-B"
            en[7] = "ChiaroStd-B"
            en[8] = "TsukuARdGothicStd-B"
        }
    }

    override fun load(item: JSONObject) {
        super.load(item)
        type = item.getString("type")
        font = item.getInt("font")
        size = item.getDouble("size")
        color = item.getString("color")
        // year/month/person follow template.personAlign and title/place follow
        // template.titleAlign; other types use the item's align, or "center" when it is absent.
        align = when (type) {
            "year","month","person" -> {
                template.personAlign
            }
            "title","place" -> {
                template.titleAlign
            }
            else -> {
                if (item.has("align")) item.getString("align") else "center"
            }
        }
        if (free) {
            // If decoding throws, the raw string is kept unchanged.
            value = try {
                URLDecoder.decode(item.getString("value"), "utf-8")
            } catch (e: Exception) {
                item.getString("value")
            }
        }
    }

    fun getSVG(): String {
        var pathSvg = ""

        if (free) {
            pathData.forEach {
                pathSvg += when (it.type) {
                    PathType.MOVE -> " M ${it.ax} ${it.ay}"
                    PathType.LINE -> " L ${it.ax} ${it.ay}"
                    PathType.CURVE -> " Q ${it.cx} ${it.cy} ${it.ax} ${it.ay}"
                    PathType.CLOSE -> " Z"
                }
            }
        } else {
            // This path is built only to measure bounds and is then discarded.
            val path = Path()
            path.reset()
            path.fillType = Path.FillType.WINDING
            pathData.forEach {
                when (it.type) {
                    PathType.MOVE -> {
                        path.moveTo(it.ax, it.ay)
                    }
                    PathType.LINE -> {
                        path.lineTo(it.ax, it.ay)
                    }
                    PathType.CURVE -> {
                        path.quadTo(it.cx, it.cy, it.ax, it.ay)
                    }
                    PathType.CLOSE -> {
                        path.close()
                    }
                }
            }
            path.close()

            val bounds = RectF()
            path.computeBounds(bounds, true)
            // Example: bounds left 10 and width 30 with "center" give 2 - 10 + (50 - 30)/2 = 12.
            // With width 80 the result is 2 - 10 = -8. Any other align on a narrow outline keeps
            // 2.
            var xOffset = 2f
            if (bounds.width() > MIN_WIDTH) {
                xOffset -= bounds.left
            } else {
                when (align) {
                    "center" -> xOffset += -bounds.left + (MIN_WIDTH - bounds.width())/2f
                    "right" -> xOffset += -bounds.left + MIN_WIDTH - bounds.width()
                }
            }
            pathData.forEach {
                pathSvg += when (it.type) {
                    PathType.MOVE -> " M ${it.ax + xOffset} ${it.ay}"
                    PathType.LINE -> " L ${it.ax + xOffset} ${it.ay}"
                    PathType.CURVE -> " Q ${it.cx + xOffset} ${it.cy} ${it.ax + xOffset} ${it.ay}"
                    PathType.CLOSE -> " Z"
                }
            }
        }

        // color is inserted into the fill attribute exactly as stored.
        return "<svg xmlns='http://www.w3.org/2000/svg'><g><path d='$pathSvg' fill='$color'/></g></svg>"
    }

    // 小数点以下5桁で切り捨て
    private fun floorCoord(coord: Float): Float {
        // Example: 1.234567 becomes 1.23456, and -1.234561 becomes -1.23457 because floor rounds
        // toward negative infinity.
        return (Math.floor(coord * 100000.0) / 100000.0).toFloat()
    }

    /**
     * Scale is applied first, then rotation, then translation. The result is concatenated onto the
     * canvas's current matrix and left there, so any save and restore is up to the caller.
     */
    override fun drawTo(canvas: Canvas) {
        tempMatrix.reset()
        tempMatrix.postScale(scaleX.toFloat(), scaleY.toFloat())
        tempMatrix.postRotate(rotate.toFloat())
        tempMatrix.postTranslate(x.toFloat(), y.toFloat())
        canvas.concat(tempMatrix)

        // Expects "#RRGGBB": the first character is dropped and the rest is parsed as hex, so
        // "#FF8000" gives 255, 128, 0. Alpha is always 255.
        val rgb = Integer.parseInt(color.substring(1), 16)
        paint.setARGB(255, rgb and 0xff0000 shr 16, rgb and 0xff00 shr 8, rgb and 0xff)
        canvas.drawPath(additionalPath, paint)
    }

    override fun prepare() {
        // Reads opcodes until EOF: 0 closes, 1 and 2 read two big-endian floats, and 3 reads four
        // floats, control point first. Other opcode values are ignored with no operands. EOF
        // inside an operand is not caught here and propagates to the caller.
        val ins = DataInputStream(stream)
        pathData = ArrayList()
        while(true) {
            val c = try {
                ins.readByte()
            } catch (ex: EOFException) {
                break
            }

            when (c) {
                0.toByte() -> {
                    val segment = PathSegment()
                    segment.type = PathType.CLOSE
                    pathData.add(segment)
                }
                1.toByte() -> {
                    val segment = PathSegment()
                    segment.type = PathType.MOVE
                    segment.ax = floorCoord(ins.readFloat())
                    segment.ay = floorCoord(ins.readFloat())
                    pathData.add(segment)
                }
                2.toByte() -> {
                    val segment = PathSegment()
                    segment.type = PathType.LINE
                    segment.ax = floorCoord(ins.readFloat())
                    segment.ay = floorCoord(ins.readFloat())
                    pathData.add(segment)
                }
                3.toByte() -> {
                    val segment = PathSegment()
                    segment.type = PathType.CURVE
                    segment.cx = floorCoord(ins.readFloat())
                    segment.cy = floorCoord(ins.readFloat())
                    segment.ax = floorCoord(ins.readFloat())
                    segment.ay = floorCoord(ins.readFloat())
                    pathData.add(segment)
                }
                4.toByte() -> {
                    // 付加データブロックを読み飛ばす
                    val size = ins.readByte()
                    ins.readByte()
                    ins.skip(size - 1L)
                }
            }
        }

        // additionalPath is rebuilt only after the whole stream has been parsed.
        updateAdditionalPath()
    }

    private val tempRect = RectF()
    private val tempPoint = FloatArray(2)

    /**
     * Rebuilds additionalPath from pathData. For non-free text it also moves the outline's left
     * edge to x = 2, sets width to at least MIN_WIDTH, and moves x and y so the text keeps its
     * alignment inside the old width.
     */
    private fun updateAdditionalPath() {
        additionalPath.reset()
        additionalPath.fillType = Path.FillType.WINDING
        pathData.forEach {
            when (it.type) {
                PathType.MOVE -> {
                    additionalPath.moveTo(it.ax, it.ay)
                }
                PathType.LINE -> {
                    additionalPath.lineTo(it.ax, it.ay)
                }
                PathType.CURVE -> {
                    additionalPath.quadTo(it.cx, it.cy, it.ax, it.ay)
                }
                PathType.CLOSE -> {
                    additionalPath.close()
                }
            }
        }
        additionalPath.close()

        if (free) {
            // 複数行テキストは位置調整しない
            return
        }

        additionalPath.computeBounds(tempRect, true)
        tempMatrix.reset()
        tempMatrix.postTranslate(-tempRect.left, 0f)
        tempMatrix.postTranslate(2f, 0f)
        additionalPath.transform(tempMatrix)

        // Example: part width 200 and outline width 30 give drawingWidth 34 and rectWidth 50. With
        // "center", textLoc is 75 and paddingWidth is 16, so the outline moves 8 to the right.
        val drawingWidth = tempRect.width() + 4
        var rectWidth = max(MIN_WIDTH, drawingWidth)
        var textLoc = 0f
        when (align) {
            "center" -> textLoc = (width.toFloat() - rectWidth)/2f
            "right" -> textLoc = (width.toFloat() - rectWidth)
        }

        tempMatrix.reset()
        // The local offset (textLoc, 0) is mapped through rotate, scale and translate, so the new
        // x and y lie along the rotated baseline.
        tempMatrix.postRotate(rotate.toFloat())
        tempMatrix.postScale(scaleX.toFloat(), scaleY.toFloat())
        tempMatrix.postTranslate(x.toFloat(), y.toFloat())
        tempPoint[0] = textLoc
        tempPoint[1] = 0f
        tempMatrix.mapPoints(tempPoint)

        width = rectWidth.toDouble()
        x = tempPoint[0].toDouble()
        y = tempPoint[1].toDouble()

        val paddingWidth = rectWidth - tempRect.width() - 4
        if (paddingWidth > 0) {
            tempMatrix.reset()
            when (align) {
                "center" -> tempMatrix.postTranslate(paddingWidth/2, 0f)
                "right" -> tempMatrix.postTranslate(paddingWidth.toFloat(), 0f)
            }
            additionalPath.transform(tempMatrix)
        }
    }

    /**
     * Without hitToBounds, the hit region is the axis-aligned bounding box of additionalPath
     * mapped by matrix. Scale, rotation and translation are appended to the caller's matrix, which
     * is left modified.
     */
    override fun getRegionPath(path: Path, matrix: Matrix, hitToBounds: Boolean) {
        if (hitToBounds) {
            super.getRegionPath(path, matrix, hitToBounds)
            return
        }

        matrix.postScale(scaleX.toFloat(), scaleY.toFloat())
        matrix.postRotate(rotate.toFloat())
        matrix.postTranslate(x.toFloat(), y.toFloat())
        path.set(additionalPath)

        // バウンディングボックスをレスポンシブ対象エリアとする
        path.computeBounds(tempRect, true)
        path.reset()
        path.moveTo(tempRect.left, tempRect.top)
        path.lineTo(tempRect.right, tempRect.top)
        path.lineTo(tempRect.right, tempRect.bottom)
        path.lineTo(tempRect.left, tempRect.bottom)
        path.close()

        path.transform(matrix)
    }

    override fun appendToJSON(item: MutableMap<String, Any>) {
        // Called first so that the print fields are read after it runs.
        updatePrintLocation(false)
        item["type"] = type
        item["value"] = value
        item["rotate"] = rotate.toString()
        item["font"] = font.toString()
        item["size"] = size.toString()
        item["color"] = color
        item["x"] = x.toString()
        item["y"] = y.toString()
        item["scale_x"] = scaleX.toString()
        item["scale_y"] = scaleY.toString()
        item["width"] = width.toString()
        item["height"] = height.toString()
        item["align"] = align
        item["center_x_print"] = centerXPrint.toString()
        item["center_y_print"] = centerYPrint.toString()
        item["x_print"] = xPrint.toString()
        item["y_print"] = yPrint.toString()
        item["item_key"] = itemKey
        item["zindex"] = zIndex
        item["base_key"] = baseKey
        item["svg_filename"] = svgName
        item["multiline"] = if (free) "1" else "0"
    }

    fun getServerRenderingParameter(template: Template): Map<String, String> {
        val res = HashMap<String, String>()
        res["w"] = width.toString()
        res["h"] = height.toString()
        // Free text always uses the "ja" table; other text uses template.personLang.
        val lang = if (free) "ja" else template.personLang
        val fontName = fonts[lang]!![font]!!
        res["f"] = fontName
        res["t"] = value
        res["s"] = size.toString()
        // "1" only when a newline appears after the first character; "\nabc" gives "0" because
        // indexOf returns 0.
        res["m"] = if (value.indexOf("\n") > 0) "1" else "0"
        // Sends only the first letter of align, for example "c" for "center"; an empty align
        // throws.
        res["a"] = align[0].toString()
        return res
    }

    // オブジェクトコピー
    override fun clone(): Parts {
        // copyTo copies the base part state. The segment list is new, but it holds the same
        // PathSegment objects.
        val obj = Text(template)
        copyTo(obj)
        obj.run {
            type = this@Text.type
            value = this@Text.value
            font = this@Text.font
            size = this@Text.size
            color = this@Text.color
            align = this@Text.align
            this@Text.pathData.forEach {
                this.pathData.add(it)
            }
            // This also reruns the alignment step, so the clone's x, y and width are recomputed
            // from the copied values.
            updateAdditionalPath()
        }

        return obj
    }

    fun requestRender(uiCallback: (success: Boolean) -> Unit) {
        task?.apply {
            cancel()
        }

        // Runs on GlobalScope's default dispatcher, so it is not tied to any lifecycle.
        task = GlobalScope.async {
            // A failure here, such as a missing font mapping, gives null, and the resolver is then
            // not called.
            val params = try {
                getServerRenderingParameter(template)
            } catch (e: Exception) {
                null
            }
            // Suspends until the resolver calls back. A null stream or an inactive continuation
            // yields false. prepare runs on whatever thread delivers the callback, and a throw
            // inside it also yields false.
            val result = params != null && suspendCancellableCoroutine<Boolean> { cont ->
                template.textResolver(params) { stream ->
                    if (stream != null && cont.isActive) {
                        this@Text.stream = stream
                        cont.resume(try {
                            prepare()
                            true
                        } catch (e: Exception) {
                            false
                        })
                    } else {
                        cont.resume(false)
                    }
                }
            }

            // Success clears task and notifies on the main thread. Failure calls uiCallback
            // directly on the background thread and leaves task set.
            if (result) {
                GlobalScope.launch(Dispatchers.Main) {
                    task = null
                    uiCallback(true)
                }
            } else {
                uiCallback(false)
            }
        }
    }
}
