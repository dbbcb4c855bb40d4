/*
 * Places a user photo inside a shaped mask part of a template: the mask outline comes from a
 * comma-separated list of path commands, and the photo is scaled, rotated, flipped and offset to
 * fill that outline. load builds the outline and an optional Photo from JSON. prepare loads the
 * image into the template's cache and, for a newly added photo, fits it to the mask and centres it
 * on detected faces. drawTo clips the canvas to the outline and draws the bitmap, while
 * updatePrintState derives print centre, scale and corner values that appendToJSON writes out with
 * everything else as strings. tempPath, tempMatrix and tempRect are scratch objects shared by
 * these methods, each of which resets and overwrites them, so calls must not overlap.
 */
package jp.co.welvelix.growsnap.edit

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

import java.io.File

import org.json.JSONObject

/**
 * The mask's own position, size, scale and rotation (x, y, width, height, scaleX, scaleY, rotate)
 * come from Parts, and all photo placement is relative to them.
 */
class Mask(template: Template) : Parts(template) {

    /**
     * Holds the mask outline as parsed commands plus the sizes it was authored with; only
     * iphoneWidth and iphoneHeight feed the layout math in this class, and the other sizes are
     * only carried through to JSON.
     */
    class MathPath {
        lateinit var groupName: String
        lateinit var maskText: String

        var width: Double = 0.0
        var height: Double = 0.0

        var widthWeb: Double = 0.0
        var heightWeb: Double = 0.0

        var iphoneWidth: Double = 0.0
        var iphoneHeight: Double = 0.0

        var vbWidth: Double = 0.0
        var vbHeight: Double = 0.0

        var vbWidthWeb: Double = 0.0
        var vbHeightWeb: Double = 0.0

        var strokeWidth: Double = 0.0
        lateinit var strokeColor: String

        lateinit var operations: ArrayList<PathOperation>

        /**
         * Every size key is read with getDouble, so a missing key throws JSONException before
         * mask_text is parsed.
         */
        fun load(item: JSONObject) {
            groupName = item.getString("group_name")
            maskText = item.getString("mask_text")

            width = item.getDouble("width")
            height = item.getDouble("height")

            widthWeb = item.getDouble("width_web")
            heightWeb = item.getDouble("height_web")

            vbWidth = item.getDouble("vb_width")
            vbHeight = item.getDouble("vb_height")

            vbWidthWeb = item.getDouble("vb_width_web")
            vbHeightWeb = item.getDouble("vb_height_web")

            iphoneWidth = item.getDouble("iphone_width")
            iphoneHeight = item.getDouble("iphone_height")

            strokeWidth = item.getDouble("stroke_width")
            // stroke_color is not read from the JSON, so appendToJSON writes it back as an empty
            // string.
            strokeColor = ""

            operations = ArrayList<PathOperation>()

            // Tokens are consumed in groups: a 0 takes the next two numbers, a 1 the next six (two
            // control points, then the end point), a 2 none. For example
            // "0,0,0,1,10,0,20,5,30,10,2" yields MOVE(0,0), a CURVE to (30,10) via (10,0) and
            // (20,5), then CLOSE. An empty mask_text splits into one empty token and lands in the
            // else branch.
            val ops = maskText.split(",")
            var i = 0
            while (i < ops.size) {
                val o = PathOperation()
                try {
                    when (ops[i]) {
                        "0" -> { // MOVE
                            o.type = PathOperation.MOVE
                            i++
                            o.ax = ops[i].toDouble()
                            i++
                            o.ay = ops[i].toDouble()
                        }
                        "1" -> { // CURVE
                            o.type = PathOperation.CURVE
                            i++
                            o.cx1 = ops[i++].toDouble()
                            o.cy1 = ops[i++].toDouble()
                            o.cx2 = ops[i++].toDouble()
                            o.cy2 = ops[i++].toDouble()
                            o.ax = ops[i++].toDouble()
                            o.ay = ops[i].toDouble()
                        }
                        "2" -> { // CLOSE
                            o.type = PathOperation.CLOSE
                        }
                        else -> {
                            throw TemplateException("Invalid mask_text path ops.('$maskText')")
                        }
                    }
                } catch (e: NumberFormatException) {
                    // Non-numeric coordinates surface as TemplateException; only
                    // NumberFormatException is wrapped here.
                    throw TemplateException(e)
                }

                operations.add(o)
                // Each branch leaves i on the last token it consumed, so this step moves to the
                // next command code.
                i++
            }
        }

        override fun toString(): String {
            return "MathPath(groupName='$groupName', maskText='$maskText', width=$width, height=$height, widthWeb=$widthWeb, heightWeb=$heightWeb, iphoneWidth=$iphoneWidth, iphoneHeight=$iphoneHeight, vbWidth=$vbWidth, vbHeight=$vbHeight, vbWidthWeb=$vbWidthWeb, vbHeightWeb=$vbHeightWeb, strokeWidth=$strokeWidth, strokeColor=$strokeColor)"
        }
    }

    /**
     * One drawing command; CLOSE ignores all coordinates and MOVE uses only ax and ay.
     */
    class PathOperation {
        var type: Int = MOVE
        var ax: Double = 0.0 // ax, ay (from/end)
        var ay: Double = 0.0
        var cx1: Double = 0.0 // control1
        var cy1: Double = 0.0
        var cx2: Double = 0.0 // control2
        var cy2: Double = 0.0

        companion object {
            const val MOVE = 0
            const val CURVE = 1
            const val CLOSE = 2
        }
    }

    /**
     * x and y are offsets as fractions of the scaled mask size (drawTo shifts by ow * x), scaleX
     * and scaleY multiply the cover-fit scale, and width and height are the image's original pixel
     * size set by prepare.
     */
    class Photo {
        var x: Double = 0.0
        var y: Double = 0.0
        var scaleX: Double = 0.0
        var scaleY: Double = 0.0
        var width: Int = 0
        var height: Int = 0
        var rotate: Double = 0.0
        var flipX: Boolean = false
        lateinit var filename: String
        /**
         * Set when a photo is newly attached; prepare then resets and auto-fits it and clears the
         * flag, so a photo loaded from JSON keeps its stored placement.
         */
        var added: Boolean = false

        // for print
        var centerXPrint: Double = 0.0
        /**
         * The print fields are outputs of Mask.updatePrintState and are not read by load, so they
         * are recomputed before each serialisation.
         */
        var centerYPrint: Double = 0.0
        var scaleXPrint: Double = 0.0
        var scaleYPrint: Double = 0.0
        var xPrint: Double = 0.0
        var yPrint: Double = 0.0

        /**
         * Face region in image pixels; null means detection has not run, while an empty RectF
         * means it found nothing, which prepare treats as no face.
         */
        var face: RectF? = null

        /**
         * An absent face is written as an empty string, which faceFromString turns back into null.
         */
        fun faceToString(): String {
            face?.let {
                return "${it.left} ${it.top} ${it.right} ${it.bottom}"
            }
            return ""
        }

        fun faceFromString(value: String?) {
            if (value == null || value == "") {
                face = null
                return
            }

            val tmpFace = RectF()
            // Exactly four space-separated parts are needed, e.g. "10.0 20.0 110.0 140.0" gives
            // left 10, top 20, right 110, bottom 140; any other count clears the face.
            val floats = value.split(" ")
            if (floats.size != 4) {
                face = null
                return
            }
            floats.forEachIndexed { index, it ->
                var h = it.toFloat()
                if (h.isNaN() || h.isInfinite()) {
                    face = null
                    // A part such as "NaN" parses but is rejected here; forEachIndexed is inline,
                    // so this return leaves faceFromString itself and face is never partly filled.
                    // Text that is not a number throws from toFloat instead.
                    return
                }
                when (index) {
                    0 -> tmpFace.left = h
                    1 -> tmpFace.top = h
                    2 -> tmpFace.right = h
                    3 -> tmpFace.bottom = h
                }
            }
            face = tmpFace
        }

        fun load(item: JSONObject) {
            x = item.getDouble("x")
            y = item.getDouble("y")
            scaleX = item.getDouble("scale_x")
            scaleY = item.getDouble("scale_y")
            width = item.getInt("width")
            height = item.getInt("height")
            rotate = item.getDouble("rotate")
            // flip_x and face are optional; every other key must be present or JSONObject throws.
            flipX = item.optBoolean("flip_x", false)
            filename = item.getString("filename")
            faceFromString(item.optString("face"))
        }

        /**
         * Copies every placement and print field and duplicates the face rect, but leaves added
         * false, so prepare will not re-fit the clone unless the flag is set again.
         */
        fun clone(): Photo {
            val obj = Photo()
            obj.x = x
            obj.y = y
            obj.scaleX = scaleX
            obj.scaleY = scaleY
            obj.width = width
            obj.height = height
            obj.rotate = rotate
            obj.flipX = flipX
            obj.filename = filename
            obj.centerXPrint = centerXPrint
            obj.centerYPrint = centerYPrint
            obj.scaleXPrint = scaleXPrint
            obj.scaleYPrint = scaleYPrint
            obj.xPrint = xPrint
            obj.yPrint = yPrint
            obj.face = face?.let { RectF(it) }
            return obj
        }
    }


    /**
     * Filtering and anti-aliasing smooth the photo when drawTo scales and rotates it.
     */
    private val photoPaint = Paint().also { it.isFilterBitmap = true; it.isAntiAlias = true }

    lateinit var name: String

    lateinit var maskPath: MathPath

    /**
     * Image file of the photo and the key into template.imageCache used by prepare, drawTo and
     * updatePrintState.
     */
    lateinit var file: File

    var photo: Photo? = null

    /**
     * Exchanges image files and photo placements between two masks without calling prepare, so
     * each photo keeps its offsets and scales, now applied to the other mask's outline. This mask
     * must hold a photo, as the cast throws on null; the other may have none.
     */
    fun swap(other: Mask) {
        val tmpFile = file
        file = other.file
        other.file = tmpFile

        val tmpPhoto = photo as Photo
        photo = other.photo
        other.photo = tmpPhoto
    }

    /**
     * Points this mask at a new image and marks the photo as added so prepare discards the old
     * placement and fits the new image; an existing photo is required.
     */
    fun replace(file: File, filename: String) {
        this.file = file
        val photoData = photo as Photo
        photoData.filename = filename
        photoData.added = true
        prepare()
    }

    override fun load(item: JSONObject) {
        super.load(item)
        name = item.getString("name")
        // mask_path is required and photo optional; without a photo drawTo draws nothing.
        maskPath = MathPath().also { it.load(item.getJSONObject("mask_path")) }
        item.optJSONObject("photo")?.let { photoData ->
            photo = Photo().also { it.load(photoData) }
        }
    }

    /**
     * Scratch objects reused by the layout methods; each method resets them before use, and
     * prepare reads tempRect only before calling updatePrintState, which overwrites it.
     */
    private val tempPath = Path()
    private val tempRect = RectF()
    private val tempMatrix = Matrix()

    /**
     * 回転された後のマスクサイズを求める（ピッタリの矩形なので、width, heightと同値ではない）
     */
    private fun computeRotatedMaskSize(): Pair<Float, Float> {
        tempPath.reset()
        tempPath.fillType = Path.FillType.EVEN_ODD

        maskPath.operations.forEach { op ->
            when (op.type) {
                PathOperation.MOVE -> {
                    tempPath.moveTo(op.ax.toFloat(), op.ay.toFloat())
                }
                PathOperation.CURVE -> {
                    tempPath.cubicTo(op.cx1.toFloat(), op.cy1.toFloat(),
                            op.cx2.toFloat(), op.cy2.toFloat(),
                            op.ax.toFloat(), op.ay.toFloat())
                }
                PathOperation.CLOSE -> {
                    tempPath.close()
                }
            }
        }

        // The outline is rotated by the part's rotation but neither scaled nor moved, giving
        // bounds in outline units. A 100 by 100 square at rotate 45 has bounds of about 141.4 by
        // 141.4, so prepare starts the photo at a scale of about 1.414 when iphoneWidth is 100.
        tempMatrix.reset()
        tempMatrix.postRotate(rotate.toFloat())
        tempPath.transform(tempMatrix)
        tempPath.computeBounds(tempRect, true)
        return tempRect.width() to tempRect.height()
    }

    /**
     * Attaches a fresh photo flagged as added; its placement values stay zero until prepare fits
     * it, and prepare loads the image from file, which must be assigned first.
     */
    fun addPhoto(filename: String, orientation: Int) {
        photo = Photo().also {
            it.filename = filename
            it.added = true
        }
    }

    /**
     * Draws nothing until the image for file is in the cache, which prepare ensures. The canvas is
     * neither saved nor restored here, so the clip and matrix stay in effect after return.
     */
    override fun drawTo(canvas: Canvas) {
        photo?.let { photoData ->
            val image = template.imageCache.get(file)
            image?.let { drawImage ->
                val m = tempMatrix
                val p = tempPath
                setupMaskPathAndMatrix(p, m)
                // Bounds of the transformed outline: the frame the photo is centred in.
                p.computeBounds(tempRect, true)
                val fx = tempRect.left
                val fy = tempRect.top
                val fw = tempRect.width()
                val fh = tempRect.height()

                val ow = maskPath.iphoneWidth * scaleX
                val oh = maskPath.iphoneHeight * scaleY
                val bx = drawImage.originWidth.toFloat()
                val by = drawImage.originHeight.toFloat()
                // Cover fit: the larger ratio makes the image fill the scaled mask box in both
                // directions. With ow 300, oh 200, an image of 600 by 300 and photo scales of 1,
                // scale is max(0.5, 0.667) = 0.667 and the image is drawn 400 by 200.
                val scale = Math.max(ow / bx * photoData.scaleX, oh / by * photoData.scaleY)

                val w = bx * scale
                val h = by * scale

                // w / 2 / scale equals bx / 2, so cx and cy are the image centre in original
                // pixels and the rotation below turns about it.
                val cx = (w / 2 / scale).toFloat()
                val cy = (h / 2 / scale).toFloat()

                // Post-operations apply to points in the order written: flip, rotate about the
                // centre, scale, then move into the frame.
                m.reset()

                if (photoData.flipX) {
                    // Mirroring about x = 0 and shifting by the width keeps the flipped image in
                    // the same 0..bx span.
                    m.postScale(-1f, 1f)
                    m.postTranslate(bx, 0f)
                }

                // 画像の拡大/回転/位置のマトリクス
                m.postTranslate(-cx, -cy)
                m.postRotate(photoData.rotate.toFloat())
                m.postTranslate(+cx, +cy)
                m.postScale(scale.toFloat(), scale.toFloat())

                // フレーム領域の位置
                m.postTranslate(fx, fy)
                // マスク内中央の位置
                m.postTranslate(((fw - w) / 2).toFloat(), ((fh - h) / 2).toFloat())

                // x/y(%)の移動
                m.postTranslate((ow * photoData.x).toFloat(), (oh * photoData.y).toFloat())

                // With x = 0.1 and ow 300 the last translate moves the image 30 units right. The
                // clip is set from the outline in canvas coordinates before concat changes the
                // matrix, so the clip does not move with the photo.
                canvas.clipPath(p)
                canvas.concat(m)
                canvas.drawBitmap(drawImage.bitmap, 0f, 0f, photoPaint)
            }
        }
    }

    /**
     * Maps outline coordinates to canvas coordinates: scale, centre the outline inside the part's
     * width and height, rotate about the origin, then move to x, y. With width 120, iphoneWidth
     * 100 and scaleX 2 the centring shift is (120 - 100) * 2 / 2 = 20. It only appends, so callers
     * reset the matrix first.
     */
    private fun setupMaskMatrix(matrix: Matrix) {
        matrix.postScale(scaleX.toFloat(), scaleY.toFloat()) // 拡大/縮小
        matrix.postTranslate(
                ((width - maskPath.iphoneWidth) * scaleX / 2).toFloat(),
                ((height - maskPath.iphoneHeight) * scaleY / 2).toFloat())
        matrix.postRotate(rotate.toFloat()) // 回転
        matrix.postTranslate(x.toFloat(), y.toFloat()) // 位置
    }

    /**
     * Rebuilds the outline from the parsed commands and transforms it into canvas coordinates,
     * leaving the matrix set as well; even-odd fill makes overlapping inner subpaths cut holes.
     */
    private fun setupMaskPathAndMatrix(path: Path, matrix: Matrix) {
        matrix.reset()
        setupMaskMatrix(matrix)

        path.reset()
        path.fillType = Path.FillType.EVEN_ODD

        maskPath.operations.forEach { op ->
            when (op.type) {
                PathOperation.MOVE -> {
                    path.moveTo(op.ax.toFloat(), op.ay.toFloat())
                }
                PathOperation.CURVE -> {
                    path.cubicTo(op.cx1.toFloat(), op.cy1.toFloat(),
                            op.cx2.toFloat(), op.cy2.toFloat(),
                            op.ax.toFloat(), op.ay.toFloat())
                }
                PathOperation.CLOSE -> {
                    path.close()
                }
            }
        }

        path.transform(matrix)
    }

    /**
     * For bounds hits the region comes from Parts; otherwise it is the exact transformed mask
     * outline.
     */
    override fun getRegionPath(path: Path, matrix: Matrix, hitToBounds: Boolean) {
        if (hitToBounds) {
            super.getRegionPath(path, matrix, hitToBounds)
            return
        }
        setupMaskPathAndMatrix(path, matrix)
    }

    /**
     * Detection runs only when the photo has no face yet, so a face stored in JSON or found
     * earlier is reused.
     */
    private fun computeFaceRect(image: Image, photoData: Photo) {
        val origRect = photoData.face
        if (origRect != null) { // 必要ない
            return
        }

        image.detectFace(template.context)

        // An empty rect records a finished detection with no faces, so a later call skips
        // detection.
        if (image.faces.size == 0) {
            photoData.face = RectF()
            return
        }

        // The bounds of all face rects together give one region covering every face.
        val path = Path()
        image.faces.forEach { rect ->
            val left = rect.left
            val right = rect.right
            val top = rect.top
            val bottom = rect.bottom

            path.moveTo(left, top)
            path.lineTo(right, top)
            path.lineTo(right, bottom)
            path.lineTo(left, bottom)
            path.close()
        }

        val ow = image.bitmap.width.toFloat()
        val oh = image.bitmap.height.toFloat()

        val faceRect = RectF()
        path.computeBounds(faceRect, true)

        // 10% 広げる。顔が1つの場合は下方向に高さの半分を足す
        faceRect.inset(faceRect.width() * -0.1f, faceRect.height() * -0.1f)
        // A negative inset grows each side by 10 percent: a union from (50,50) to (150,150)
        // becomes (40,40) to (160,160), and with one face the bottom then moves down by 60 to 220.
        if (image.faces.size == 1) {
            faceRect.bottom = faceRect.bottom + faceRect.height() / 2f
        }

        // 大きさと位置の調整
        if (faceRect.left < 0) {
            // Edges are clamped to the bitmap's pixel size, ow by oh.
            faceRect.left = 0f
        } else if (faceRect.right > ow) {
            faceRect.right = ow
        }
        if (faceRect.top < 0) {
            faceRect.top = 0f
        } else if (faceRect.bottom > oh) {
            faceRect.bottom = oh
        }

        photoData.face = faceRect
    }

    /**
     * Caches an Image for file under that key, then, only for a photo flagged as added, resets its
     * placement and fits it to the mask; photos loaded from JSON keep their stored values.
     */
    override fun prepare() {
        var image = template.imageCache.get(file)
        if (image == null) {
            image = Image(file)
            template.imageCache.put(file, image)
        }

        photo?.let { photoData ->
            if (photoData.added) {
                // まず画像をマスク移動
                val (w, h) = computeRotatedMaskSize()
                photoData.x = 0.0
                photoData.y = 0.0
                // Starting scale is the rotated mask bounds over the unrotated iphone size, so a
                // rotated mask is still covered.
                photoData.scaleX = w / maskPath.iphoneWidth
                photoData.scaleY = h / maskPath.iphoneHeight
                photoData.width = image.originWidth
                photoData.height = image.originHeight
                photoData.rotate = 0.0
                photoData.flipX = false

                computeFaceRect(image, photoData)
                // computeFaceRect leaves face non-null on every path, so this cast holds; an empty
                // rect skips face framing.
                val face = photoData.face as RectF

                if (face.width() > 0 && face.height() > 0) {
                    val ow = image.originWidth.toFloat()
                    val oh = image.originHeight.toFloat()

                    val m = tempMatrix
                    val p = tempPath
                    val r = tempRect
                    setupMaskPathAndMatrix(p, m)
                    p.computeBounds(r, true) // frame レクト

                    // scale is the cover fit of the original image onto the frame; fscale zooms so
                    // the face fills the frame, limited to 1x to 2x. With a 200 by 100 frame at
                    // the origin, a 400 by 400 image and a 100 by 100 face, scale is 0.5, the face
                    // is 50 by 50 on screen and fscale is min(4, 2) = 2.
                    var scale = Math.max(r.width() / ow, r.height() / oh)

                    val sw = face.width() * scale
                    val sh = face.height() * scale
                    var fscale = Math.min(r.width() / sw, r.height() / sh)

                    // 画像は 1倍〜2倍
                    if (fscale < 1.0f) {
                        fscale = 1.0f
                    } else if (fscale > 2.0f) {
                        fscale = 2.0f
                    }

                    photoData.scaleX *= fscale
                    photoData.scaleY *= fscale

                    // tx, ty place the zoomed image centred on the frame, -100 and -150 in the
                    // example; ox, oy are then the face's top-left on screen.
                    val tx = ((r.width() - ow * scale * fscale) / 2f) + r.left
                    val ty = ((r.height() - oh * scale * fscale) / 2f) + r.top

                    val ox = tx + face.left * scale * fscale
                    val oy = ty + face.top * scale * fscale

                    // The shift moves the face's top-left to where the face sits centred in the
                    // frame. With a face from (150,100) to (250,200), ox = 50 and oy = -50, so
                    // moveX = -50 + 50 = 0 and moveY = 50 + 0 = 50.
                    var moveX = (r.left - ox) + ((r.width() - face.width() * scale * fscale) / 2f)
                    var moveY = (r.top - oy) + ((r.height() - face.height() * scale * fscale) / 2f)

                    // 移動制限
                    if (tx + moveX - r.left > 0) { // 左にはみ出ていたら
                        // Each of the four limits clamps the shift so that image edge stays on or
                        // outside the matching frame edge; in the example the top edge lands at
                        // -100 and the bottom at 300, outside the 0..100 frame, so moveY stays 50.
                        moveX = r.left - tx
                    }
                    if (tx + ow * scale * fscale + moveX - r.right < 0) { // 右にはみ出ていたら
                        moveX = r.right - (tx + ow * scale * fscale)
                    }

                    if (ty + moveY - r.top > 0) { // 上にはみ出ていたら
                        moveY = r.top - ty
                    }

                    if (ty + oh * scale * fscale + moveY - r.bottom < 0) { // 下にはみ出ていたら
                        moveY = r.bottom - (ty + oh * scale * fscale)
                    }

                    // Converts the screen shift back to the stored fraction: moveX over the frame
                    // width, times the rotated mask width w, divided by iphoneWidth.
                    val px = (moveX / r.width() * w.toDouble()) / maskPath.iphoneWidth
                    val py = (moveY / r.height() * h.toDouble()) / maskPath.iphoneHeight
                    photoData.x = px
                    photoData.y = py

                    if (photoData.flipX) {
                        photoData.x *= -1
                    }
                }

                // Print values are refreshed with the new placement, and added is cleared so later
                // prepare calls leave the photo alone.
                updatePrintState()

                photoData.added = false
            }
        }
    }

    /**
     * Recomputes the photo's print scale, centre and top-left with the same cover-fit and frame
     * math as drawTo, and does nothing when there is no photo or the image is not cached. It also
     * scales by the ratio of original size to decoded bitmap size.
     */
    private fun updatePrintState() {
        // update print location
        val photoData = photo
        val image = template.imageCache[file]
        if (photoData != null && image != null) {
            val m = tempMatrix
            val p = tempPath
            setupMaskPathAndMatrix(p, m)
            p.computeBounds(tempRect, true)
            val fx = tempRect.left
            val fy = tempRect.top

            val ow = maskPath.iphoneWidth * scaleX
            val oh = maskPath.iphoneHeight * scaleY
            val bx = image.originWidth.toFloat()
            val by = image.originHeight.toFloat()
            val scale = Math.max(ow / bx * photoData.scaleX, oh / by * photoData.scaleY)

            val w = bx * scale
            val h = by * scale

            // One uniform scale serves both axes, the same cover-fit value drawTo uses.
            photoData.scaleXPrint = scale
            photoData.scaleYPrint = scale

            m.reset()

            if (photoData.flipX) {
                m.postScale(-1f, 1f)
                m.postTranslate(bx, 0f)
            }

            // 画像の拡大/回転/位置のマトリクス
            m.postTranslate(-bx / 2, -by / 2)
            m.postRotate(photoData.rotate.toFloat())
            m.postTranslate(bx / 2, by / 2)
            m.postScale(scale.toFloat(), scale.toFloat())
            m.postScale(bx / image.bitmap.width, by / image.bitmap.height)

            // フレーム領域の位置
            m.postTranslate(fx, fy)
            // マスク内中央の位置
            m.postTranslate(((tempRect.width() - w) / 2).toFloat(), ((tempRect.height() - h) / 2).toFloat())

            // x/y(%)の移動
            m.postTranslate((ow * photoData.x).toFloat(), (oh * photoData.y).toFloat())

            // center
            val pfs = floatArrayOf(bx / 2, by / 2)
            // Maps the image centre through the full matrix to get the photo centre in canvas
            // coordinates; the same fixed offset is then added on both axes.
            m.mapPoints(pfs)
            photoData.centerXPrint = pfs[0].toDouble() + 18.897637795275593  // 素材と中心の補正
            photoData.centerYPrint = pfs[1].toDouble() + 18.897637795275593

            // x/y print (left/top)
            val distance = Math.sqrt((ow * photoData.x) * (ow * photoData.x) + (oh * photoData.y) * (oh * photoData.y))
            // The offset (ow * x, oh * y) becomes a length and an angle, the part's rotation in
            // radians is added, and cos and sin give the rotated shift; an offset of (30, 40) has
            // length 50. Subtracting this shift and half the scaled image size gives the print
            // left and top.
            val angle = -Math.atan2(ow * photoData.x, oh * photoData.y)

            val tx = distance * Math.cos(angle + (rotate.toDouble() / 180 * Math.PI))
            val ty = distance * Math.sin(angle + (rotate.toDouble() / 180.0f * Math.PI))

            photoData.xPrint = centerXPrint - tx - (photoData.scaleXPrint * photoData.width / 2.0)
            photoData.yPrint = centerYPrint - ty - (photoData.scaleYPrint * photoData.height / 2.0)
        }
    }

    /**
     * Print positions are refreshed first so the written values match the current layout; every
     * number is written as a string, e.g. a photo width of 640 as "640.0". load reads these keys
     * back except the print and stroke values, and the photo block is left out when there is no
     * photo.
     */
    override fun appendToJSON(item: MutableMap<String, Any>) {
        updatePrintLocation(false)
        updatePrintState()

        item.put("name", name)
        item.put("x", x.toString())
        item.put("y", y.toString())
        item.put("scale_x", scaleX.toString())
        item.put("scale_y", scaleY.toString())
        item.put("width", width.toString())
        item.put("height", height.toString())
        item.put("rotate", rotate.toString())

        // for print
        item.put("center_x_print", centerXPrint.toString())
        item.put("center_y_print", centerYPrint.toString())
        item.put("x_print", xPrint.toString())
        item.put("y_print", yPrint.toString())

        item.put("item_key", itemKey)
        item.put("zindex", zIndex)
        item.put("base_key", baseKey)

        // The nested map is put into item before it is filled; later puts still show up because
        // item holds the same object.
        val mp: MutableMap<String, Any?> = mutableMapOf()
        item.put("mask_path", mp)
        mp.put("group_name", maskPath.groupName)
        mp.put("mask_text", maskPath.maskText)
        mp.put("width", maskPath.width.toString())
        mp.put("height", maskPath.height.toString())
        mp.put("width_web", maskPath.widthWeb.toString())
        mp.put("height_web", maskPath.heightWeb.toString())
        mp.put("iphone_width", maskPath.iphoneWidth.toString())
        mp.put("iphone_height", maskPath.iphoneHeight.toString())
        mp.put("vb_width", maskPath.vbWidth.toString())
        mp.put("vb_height", maskPath.vbHeight.toString())
        mp.put("vb_width_web", maskPath.vbWidthWeb.toString())
        mp.put("vb_height_web", maskPath.vbHeightWeb.toString())
        mp.put("stroke_width", maskPath.strokeWidth.toString())
        mp.put("stroke_color", maskPath.strokeColor)

        photo?.let { photoData ->
            val pp: MutableMap<String, Any?> = mutableMapOf()
            item["photo"] = pp

            pp.put("x", photoData.x.toString())
            pp.put("y", photoData.y.toString())
            pp.put("scale_x", photoData.scaleX.toString())
            pp.put("scale_y", photoData.scaleY.toString())
            pp.put("width", photoData.width.toDouble().toString())
            pp.put("height", photoData.height.toDouble().toString())
            pp.put("rotate", photoData.rotate.toString())
            pp.put("flip_x", photoData.flipX.toString())
            pp.put("filename", photoData.filename)
            // for print
            pp.put("x_print", photoData.xPrint.toString())
            pp.put("y_print", photoData.yPrint.toString())
            pp.put("center_x_print", photoData.centerXPrint.toString())
            pp.put("center_y_print", photoData.centerYPrint.toString())
            pp.put("scale_x_print", photoData.scaleXPrint.toString())
            pp.put("scale_y_print", photoData.scaleYPrint.toString())
            pp.put("face", photoData.faceToString())
        }
    }

    /**
     * Copies the Parts fields through copyTo, then gives the clone its own Photo but shares the
     * MathPath, which nothing here changes after load. The cloned photo has added false, so it
     * keeps its placement.
     */
    override fun clone(): Parts {
        val obj = Mask(template).also {
            copyTo(it)

            val p = photo
            it.file = file
            it.photo = p?.clone()
            it.maskPath = maskPath // 同じ物でOK
            it.name = name
        }
        return obj
    }
}
