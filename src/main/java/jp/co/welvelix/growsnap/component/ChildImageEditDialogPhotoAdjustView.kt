/*
 * Lets the user pan, pinch-zoom and rotate a photo behind a rounded-square window, then renders
 * the chosen 616-unit square. The placement lives in the dialog's clipInfo as x, y, scale and
 * rotation in 616-unit mask space. fittingMatrix maps that space onto the view, and drawing
 * composes the placement with it. During a gesture, touch input writes clipInfo through
 * computeGeometry. When the gesture ends, rewind finds the nearest placement with an in-range
 * scale whose image covers the window, and RewindTimeAnimator eases clipInfo toward it.
 */
package jp.co.welvelix.growsnap.component

import android.animation.TimeAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import jp.co.welvelix.growsnap.edit.MultiTouch
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class ChildImageEditDialogPhotoAdjustView(context: Context, attrs: AttributeSet): View(context, attrs) {
    /**
     * Holds the shared clipInfo and the clipInfoChanged flag; drawing and most entry points return
     * early while this is null.
     */
    var dialog: ChildImageEditDialog? = null
    var image: Bitmap? = null

    private val photoPaint = Paint().apply {
        isAntiAlias = true
    }

    /**
     * Moves x, y and scale from the values captured in start() toward rewindX, rewindY and
     * rewindScale, removing 15% of the remaining gap per 60 fps frame. The frame number comes from
     * elapsed time, so dropped frames do not slow the motion.
     */
    inner class RewindTimeAnimator : TimeAnimator() {
        var startTime: Long = 0

        var keyX = 0f
        var keyY = 0f
        var keyScale = 0f

        var durationTime: Long = 0

        /**
         * Counts the frames until the gap diff * (1 - interpolation)^n drops below threshold, plus
         * one. Example: a gap of 100 with threshold 0.5 gives ln(0.005) / ln(0.85) + 1, about 33.6
         * frames. Both branches use the same log base because only the gap's size matters.
         */
        private fun computeDuration(now: Float, target: Float, threshold: Double, interpolation: Double): Float {
            if (now == target) {
                return 0f
            }
            val diff: Float
            val logBase: Double
            if (now > target) {
                diff = now - target
                logBase = 1.0 - interpolation
            } else {
                diff = target - now
                logBase = 1.0 - interpolation
            }
            return ((ln(threshold / diff) / ln(logBase)) + 1).toFloat()
        }

        override fun start() {
            val clipInfo = dialog!!.clipInfo!!
            keyX = clipInfo.x
            keyY = clipInfo.y
            keyScale = clipInfo.scale

            val thresholdX = 0.5
            val thresholdY = 0.5
            val thresholdScale = 0.0001
            val interpolation = 0.15
            val durationX = computeDuration(clipInfo.x, rewindX, thresholdX, interpolation)
            val durationY = computeDuration(clipInfo.y, rewindY, thresholdY, interpolation)
            val durationS = computeDuration(clipInfo.scale, rewindScale, thresholdScale, interpolation)

            // The slowest of the three channels sets the length, so all of them finish together.
            val durationFrames = max(max(durationX, durationY), durationS)
            // Frames become milliseconds at 60 fps; 33.6 frames is about 560 ms.
            val durationMs = (1000.0 * durationFrames / 60).toLong()

            // The animator's own duration is unbounded. The listener stops it by calling cancel()
            // once durationTime has passed.
            duration = Long.MAX_VALUE
            durationTime = durationMs
            // Uses the same uptime clock that the listener reads, so deltaTimeNow starts at zero.
            startTime = SystemClock.uptimeMillis()
            super.start()
        }

        /**
         * Exponential decay toward target. Example: key 100, target 0 and frame 10 give 100 *
         * 0.85^10, about 19.7.
         */
        private fun interpolateFor(key: Float, target: Float, interpolation: Double, frame: Double): Float {
            val currentValue = ((key - target) * (1.0 - interpolation).pow(frame)).toFloat() + target
            return currentValue
        }

        init {
            setTimeListener { _, _, _ ->
                val deltaTimeNow = SystemClock.uptimeMillis() - startTime
                val deltaFrame = deltaTimeNow.toDouble() / (1000.0 / 60.0)

                val clipInfo = dialog!!.clipInfo!!
                // The decay never reaches the target exactly, so the last tick cancels and writes
                // the exact target values.
                if (deltaTimeNow > durationTime) {
                    cancel()
                    clipInfo.x = rewindX
                    clipInfo.y = rewindY
                    clipInfo.scale = rewindScale
                } else {
                    val interpolation = 0.15
                    clipInfo.x = interpolateFor(keyX, rewindX, interpolation, deltaFrame)
                    clipInfo.y = interpolateFor(keyY, rewindY, interpolation, deltaFrame)
                    clipInfo.scale = interpolateFor(keyScale, rewindScale, interpolation, deltaFrame)
                }
                invalidate()
            }
        }
    }
    /**
     * Rewind target, written by rewind() and read by the animator and by commit().
     */
    private var rewindX = 0f
    private var rewindY = 0f
    private var rewindScale = 0f
    private val rewindAnimator = RewindTimeAnimator().apply {
        cancel()
    }

    /**
     * Set on the first draw that has both dialog and image. Until then, touches are passed to the
     * superclass.
     */
    private var viewGeometoryInitialized = false

    private val foregroundPaint = Paint().apply {
        // Translucent black that dims everything outside the window.
        setARGB(160, 0, 0, 0)
        isAntiAlias = true
    }
    private val foregroundPath = Path()

    private val borderPath = Path()
    private val borderPaint = Paint().apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
        setARGB(255, 255, 255, 255)
    }

    private val maskPath = Path()
    /**
     * Maps the 616-unit mask square into the view. Its inverse turns touch points into mask units.
     */
    private val fittingMatrix = Matrix()

    private val multiTouch = MultiTouch(context)
    /**
     * Placement captured when the pointer set changes; gesture deltas are applied relative to it.
     */
    private var startX = 0f
    private var startY = 0f
    private var startScale = 0f

    /**
     * Scratch objects reused by several methods to avoid allocating during drawing and touch
     * handling. A caller must read out a result before another call reuses the same object.
     */
    private val tempMatrix = Matrix()
    private val tempSimpleMatrix = SimpleMatrix()
    private val tempSimpleMatrix2 = SimpleMatrix()
    private val tempMatrixValues = FloatArray(9)
    private val tempPoints = FloatArray(8)
    private val tempPath = Path()
    private val tempRect = RectF()

    /**
     * Builds the mask shapes from the view size. Example: for a 1000x1000 view, padding is 200,
     * the bounding box is 600x600, the scale is 600/616 (about 0.974), the centering offset is 0,
     * and the square lands at (200, 200).
     */
    private fun initGeometry(width: Float, height: Float) {
        val imageWidthMax = 616f
        val imageHeightMax = 616f

        maskPath.apply {
            reset()
            // The corner radius is 40% of the side, giving a rounded square rather than a circle.
            addRoundRect(0f, 0f, imageWidthMax, imageHeightMax, 0.4f * imageWidthMax, 0.4f * imageHeightMax, Path.Direction.CW)
        }

        fittingMatrix.apply {
            reset()
            val padding = width * 0.2f
            val boundingWidth = width - padding * 2
            // The vertical margin uses 20% of the height, while the translate below shifts both
            // axes by the width-based padding.
            val boundingHeight = height - 0.2f * height * 2
            val scale = Math.min(boundingWidth / imageWidthMax, boundingHeight / imageHeightMax)
            postScale(scale, scale)
            postTranslate((boundingWidth - imageWidthMax * scale) / 2, (boundingHeight - imageHeightMax * scale) / 2)
            postTranslate(padding, padding)
        }

        borderPath.apply {
            reset()
            addPath(maskPath)
            transform(fittingMatrix)
        }

        // 2 dp border, converted to pixels through the screen density.
        borderPaint.strokeWidth = 2f * context.resources.displayMetrics.density

        foregroundPath.apply {
            reset()
            // With even-odd filling, the border shape inside the full-view rectangle becomes a
            // hole, so only the area outside the window is dimmed.
            fillType = Path.FillType.EVEN_ODD
            moveTo(0f, 0f)
            lineTo(width, 0f)
            lineTo(width, height)
            lineTo(0f, height)
            close()
            addPath(borderPath)
        }
    }

    /**
     * Initial placement covers the square at twice the cover-fit scale, centered. Example: a
     * 1232x616 image gives scale 2 * max(0.5, 1) = 2, x = (616 - 2464) / 2 = -924 and y = (616 -
     * 1232) / 2 = -308.
     */
    private fun initClipInfo(image: Bitmap): ChildImageClipInfo {
        val imageWidthMax = 616f
        val imageHeightMax = 616f

        val clipInfo = ChildImageClipInfo()
        val imageScaleBase = 2f
        clipInfo.scale = imageScaleBase * max(imageWidthMax / image.width, imageHeightMax / image.height)
        clipInfo.rotation = 0f
        clipInfo.x = (imageWidthMax - image.width * clipInfo.scale) / 2
        clipInfo.y = (imageHeightMax - image.height * clipInfo.scale) / 2

        dialog?.clipInfoChanged = true
        return clipInfo
    }

    /**
     * Turns the current gesture into a new clipInfo translation, or a translation and scale.
     * Rotation is left unchanged. Other pointer counts do nothing.
     */
    private fun computeGeometry() {
        val multiTouch = multiTouch
        val m = tempMatrix
        val points = tempPoints
        val clipInfo = dialog!!.clipInfo!!.apply {
            if (multiTouch.pointers == MultiTouch.POINTER_SINGLE) {
                points[0] = multiTouch.cx1.toFloat(); points[1] = multiTouch.cy1.toFloat()
                points[2] = multiTouch.sx1.toFloat(); points[3] = multiTouch.sy1.toFloat()
                m.set(fittingMatrix)
                // Inverting in place maps the screen points into mask units, so the deltas match
                // clipInfo.x and clipInfo.y.
                m.invert(m)
                m.mapPoints(points)

                val cx1 = points[0]; val cy1 = points[1]
                val sx1 = points[2]; val sy1 = points[3]

                // One finger moves the photo by the finger's displacement from where it went down.
                x = startX + cx1 - sx1
                y = startY + cy1 - sy1

                dialog!!.clipInfoChanged = true
            } else if (multiTouch.pointers == MultiTouch.POINTER_DOUBLE) {
                points[0] = multiTouch.cx1.toFloat(); points[1] = multiTouch.cy1.toFloat()
                points[2] = multiTouch.sx1.toFloat(); points[3] = multiTouch.sy1.toFloat()
                points[4] = multiTouch.cx2.toFloat(); points[5] = multiTouch.cy2.toFloat()
                points[6] = multiTouch.sx2.toFloat(); points[7] = multiTouch.sy2.toFloat()
                m.set(fittingMatrix)
                m.invert(m)
                m.mapPoints(points)

                val cx1 = points[0]; val cy1 = points[1]
                val sx1 = points[2]; val sy1 = points[3]
                val cx2 = points[4]; val cy2 = points[5]
                val sx2 = points[6]; val sy2 = points[7]

                val sdx = sx2 - sx1
                val sdy = sy2 - sy1
                val cdx = cx2 - cx1
                val cdy = cy2 - cy1

                // Zoom factor is the ratio of the current finger distance to the starting finger
                // distance.
                val scale = sqrt((cdx * cdx + cdy * cdy).toDouble() / (sdx * sdx + sdy * sdy)).toFloat()
                val sx = sx1 + sdx * 0.5f
                val sy = sy1 + sdy * 0.5f

                // Rebuilds the start placement, then scales it about the starting midpoint and
                // adds the fingers' average displacement. Example: fingers from (0,0),(100,0) to
                // (0,0),(200,0) give scale 2, pivot 50 and shift 50, so startX 10 becomes (10 -
                // 50) * 2 + 100 = 20.
                m.apply {
                    reset()
                    postScale(startScale, startScale)
                    postTranslate(startX, startY)
                    postTranslate(-sx, -sy)
                    postScale(scale, scale)
                    postTranslate(sx + ((cx1 - sx1) + (cx2 - sx2)) * 0.5f, sy + ((cy1 - sy1) + (cy2 - sy2)) * 0.5f)
                }

                // Values 2 and 5 of an Android Matrix are its x and y translation.
                m.getValues(tempMatrixValues)
                x = tempMatrixValues[2]
                y = tempMatrixValues[5]
                this.scale = startScale * scale

                dialog!!.clipInfoChanged = true
            }
        }
    }

    /**
     * Applies rotation, then scale, then translation in mask space, and finally the view fitting.
     * The canvas keeps this concatenation, so callers save and restore around it.
     */
    private fun drawPhoto(canvas: Canvas, clipInfo: ChildImageClipInfo) {
        tempMatrix.apply {
            reset()
            postRotate(clipInfo.rotation)
            postScale(clipInfo.scale, clipInfo.scale)
            postTranslate(clipInfo.x, clipInfo.y)
            postConcat(fittingMatrix)
        }
        canvas.concat(tempMatrix)
        canvas.drawBitmap(image!!, 0f, 0f, photoPaint)
    }

    private fun drawMask(canvas: Canvas) {
        canvas.drawPath(foregroundPath, foregroundPaint)
        canvas.drawPath(borderPath, borderPaint)
    }

    override fun onDraw(canvas: Canvas?) {
        val image = image
        val dialog = dialog
        if (canvas != null && dialog != null && image != null) {
            // Geometry is built once from the first measured size; later size changes keep that
            // fitting.
            val width = this.measuredWidth.toFloat()
            val height = this.measuredHeight.toFloat()
            if (!viewGeometoryInitialized) {
                viewGeometoryInitialized = true
                initGeometry(width, height)
            }
            // Creates the placement lazily on the first draw and stores it back in the dialog.
            val clipInfo = dialog.clipInfo ?: initClipInfo(image).apply { dialog.clipInfo = this }
            canvas.apply {
                save()
                drawPhoto(this, clipInfo)
                restore()

                save()
                drawMask(this)
                restore()
            }
        }
    }

    /**
     * Renders the current placement into a 616x616 bitmap. When there is no clipInfo, the bitmap
     * stays blank. The rounded mask is not drawn into the result.
     */
    fun clip(): Bitmap {
        val imageWidthMax = 616
        val imageHeightMax = 616

        val resultImage = Bitmap.createBitmap(imageWidthMax, imageHeightMax, Bitmap.Config.ARGB_8888)
        val clipInfo = dialog?.clipInfo ?: return resultImage

        val canvas = Canvas(resultImage)
        canvas.apply {
            tempMatrix.set(fittingMatrix)
            // Concatenating the inverse cancels the fittingMatrix that drawPhoto appends, so the
            // photo lands in plain mask units.
            tempMatrix.invert(tempMatrix)
            concat(tempMatrix)
            drawPhoto(this, clipInfo)
        }
        return resultImage
    }

    /**
     * Writes into rect the axis-aligned box around the four corners of a width x height rectangle
     * after mapping by matrix. It overwrites tempPoints.
     */
    private fun getBounding(matrix: SimpleMatrix, width: Float, height: Float, rect: RectF) {
        tempPoints.apply {
            this[0] = 0f; this[1] = 0f
            this[2] = width.toFloat(); this[3] = 0f
            this[4] = width.toFloat(); this[5] = height.toFloat()
            this[6] = 0f; this[7] = height.toFloat()
        }

        matrix.map(tempPoints)

        rect.apply {
            this.left = min(min(min(tempPoints[0], tempPoints[2]), tempPoints[4]), tempPoints[6])
            this.top = min(min(min(tempPoints[1], tempPoints[3]), tempPoints[5]), tempPoints[7])
            this.right = max(max(max(tempPoints[0], tempPoints[2]), tempPoints[4]), tempPoints[6])
            this.bottom = max(max(max(tempPoints[1], tempPoints[3]), tempPoints[5]), tempPoints[7])
        }
    }

    /**
     * minScale is the smallest image scale whose width and height both span the box of the rotated
     * mask square. maxScale is four times the cover-fit scale. Example: at 45 degrees the box is
     * about 871 units, so a 1000x1000 image gets minScale 0.871 and maxScale 4 * 0.616 = 2.464.
     */
    private fun getScaleRange(rotation: Float, width: Float, height: Float): Pair<Float, Float> {
        val imageWidthMax = 616f
        val imageHeightMax = 616f

        tempPath.apply {
            reset()
            addRect(0f, 0f, imageWidthMax, imageHeightMax, Path.Direction.CW)
        }

        tempMatrix.apply {
            reset()
            postRotate(rotation)
        }

        tempPath.transform(tempMatrix)
        tempPath.computeBounds(tempRect, true)

        val minScale = max(tempRect.width() / width, tempRect.height() / height)
        val maxScale = 4f * max(imageWidthMax / width, imageHeightMax / height)
        return Pair(minScale, maxScale)
    }

    /**
     * Computes the nearest valid placement and animates to it. First the scale is clamped into
     * range about the mask center; then the image is shifted so that, in its unrotated frame, its
     * bounds cover the rotated mask square's bounds.
     */
    private fun rewind() {
        val clipInfo = dialog?.clipInfo ?: return
        val image = image ?: return

        val ms = tempSimpleMatrix
        ms.apply {
            identity()
            scale(clipInfo.scale, clipInfo.scale)
            rotate((clipInfo.rotation / 180f) * Math.PI.toFloat())
            translate(clipInfo.x, clipInfo.y)
        }

        val (minScale, maxScale) = getScaleRange(clipInfo.rotation, image.width.toFloat(), image.height.toFloat())

        // 308 is half of 616, so the clamp zooms about the window center and leaves the visible
        // middle in place.
        if (clipInfo.scale < minScale) {
            ms.apply {
                translate(-308f, -308f)
                scale(minScale / clipInfo.scale, minScale / clipInfo.scale)
                translate(308f, 308f)
            }
        } else if (clipInfo.scale > maxScale) {
            ms.apply {
                translate(-308f, -308f)
                scale(maxScale / clipInfo.scale, maxScale / clipInfo.scale)
                translate(308f, 308f)
            }
        }

        rewindX = ms.x.toFloat()
        rewindY = ms.y.toFloat()
        rewindScale = ms.scale.toFloat()

        // Returns the shared tempRect rather than a new rectangle.
        fun getImageBounding(width: Float, height: Float): RectF {
            val ms2 = tempSimpleMatrix2
            ms2.apply {
                identity()
                concat(ms)
                rotate(-(clipInfo.rotation / 180f) * Math.PI.toFloat())
            }
            getBounding(ms2, image.width.toFloat(), image.height.toFloat(), tempRect)
            return tempRect
        }

        // The edges are copied out right away because the getBounding call below overwrites
        // tempRect.
        val rectS = getImageBounding(image.width.toFloat(), image.height.toFloat())
        val x0 = rectS.left
        val y0 = rectS.top
        val width0 = rectS.width()
        val height0 = rectS.height()

        // The mask square, seen in the image's unrotated frame, is the area the image must cover.
        val ms2 = tempSimpleMatrix2
        ms2.apply {
            identity()
            rotate(-(clipInfo.rotation / 180f) * Math.PI.toFloat())
        }
        val imageWidthMax = 616f
        val imageHeightMax = 616f
        getBounding(ms2, imageWidthMax, imageHeightMax, tempRect)
        val x1 = tempRect.left
        val y1 = tempRect.top
        val width1 = tempRect.width()
        val height1 = tempRect.height()

        var dx = 0f
        var dy = 0f
        // A gap at the left edge is closed by shifting left, and one at the right edge by shifting
        // right. Example: an image edge at 10 against a mask edge at 0 gives dx = -10.
        dx = if (x0 > x1) {
            // 左
            x1 - x0
        } else if (x0 + width0 < x1 + width1) {
            // 右
            -((x0 + width0) - (x1 + width1))
        } else {
            0f
        }
        dy = if (y0 > y1) {
            // 上
            y1 - y0
        } else if (y0 + height0 < y1 + height1) {
            // 下
            -((y0 + height0) - (y1 + height1))
        } else {
            0f
        }

        // The shift was found in the unrotated frame, so it is rotated by the placement's angle
        // before being added to the mask-space target.
        val ps = sin((clipInfo.rotation / 180f) * Math.PI.toFloat()).toFloat()
        val pc = cos((clipInfo.rotation / 180f) * Math.PI.toFloat()).toFloat()
        val dpx = dx * pc - dy * ps
        val dpy = dx * ps + dy * pc

        rewindX += dpx
        rewindY += dpy

        // The animation always starts from the current clipInfo, so calling rewind again restarts
        // it smoothly.
        rewindAnimator.start()
    }

    fun stopRotate() {
        rewind()
    }

    /**
     * Jumps straight to the rewind target instead of animating, and marks a change only if a value
     * actually moved.
     */
    fun commit() {
        rewind()

        rewindAnimator.cancel()

        val clipInfo = dialog?.clipInfo ?: return

        clipInfo.apply {
            if (x != rewindX || y != rewindY || scale != rewindScale) {
                dialog?.clipInfoChanged = true
            }
            x = rewindX
            y = rewindY
            scale = rewindScale

            invalidate()
        }
    }

    /**
     * Sets an absolute rotation about the window center (308, 308) and keeps the scale. clipInfo
     * x, y and rotation are read back from the composed matrix.
     */
    fun rotate(rotation: Float) {
        val clipInfo = dialog?.clipInfo ?: return

        val ms = tempSimpleMatrix
        ms.apply {
            identity()
            rotate((clipInfo.rotation / 180f) * Math.PI.toFloat())
            scale(clipInfo.scale, clipInfo.scale)
            translate(clipInfo.x, clipInfo.y)
            translate(-308f, -308f)
            rotate(-(clipInfo.rotation / 180f) * Math.PI.toFloat())
            rotate((rotation / 180f) * Math.PI.toFloat())
            translate(308f, 308f)
        }

        clipInfo.apply {
            this.rotation = ms.rotation.toFloat()
            x = ms.x.toFloat()
            y = ms.y.toFloat()

            dialog?.clipInfoChanged = true
            invalidate()
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Any running rewind is stopped first, so it cannot overwrite clipInfo while a finger is
        // moving the photo.
        rewindAnimator.cancel()

        // Touches are consumed but ignored until a placement exists.
        val clipInfo = dialog?.clipInfo ?: return true
        if (event == null || !viewGeometoryInitialized) {
            return super.onTouchEvent(event)
        }
        multiTouch.update(event)

        // STATE_CHANGE captures the placement that gesture deltas are applied to. STATE_MOVE
        // updates it, and any other state snaps it back into range.
        if (multiTouch.state == MultiTouch.STATE_CHANGE) {
            startX = clipInfo.x
            startY = clipInfo.y
            startScale = clipInfo.scale
        } else if (multiTouch.state == MultiTouch.STATE_MOVE) {
            // Movement is applied relative to the placement captured at the last STATE_CHANGE.
            computeGeometry()
        } else {
            rewind()
        }
        invalidate()
        return true
    }
}
