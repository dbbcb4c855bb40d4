/*
 * Draws an overlay on top of the editing view: a rounded frame and four handles around the
 * selected part, a faded ghost of an image being dragged for swapping, and a stamp being dropped.
 * Touches go straight to the editing context. `init` must run first, because it sets the context
 * and the paints and enables drawing and touch handling. All three draw routines share one scratch
 * matrix. `onDraw` wraps each routine in save/restore because the ghost and stamp routines change
 * the canvas matrix without undoing it.
 */
package jp.co.welvelix.growsnap.edit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sqrt

class ControlView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    /**
     * Set by `init`; this is lateinit, so reading it earlier throws.
     */
    internal lateinit var editingContext: EditingContext

    /**
     * Keeps `onDraw` and `onTouchEvent` from reaching the paints or the context before `init` has
     * run.
     */
    private var initialized = false
    private lateinit var stroke: Paint
    private lateinit var strokeOutline: Paint
    /**
     * Shared by all three draw routines; each one resets it before building its transform.
     */
    private val tempMatrix = Matrix()

    val rotateHandle = RotateHandle(this)
    val scaleHandle = ScaleHandle(this)
    val deleteHandle = DeleteHandle(this)
    val flipHandle = FlipHandle(this)

    /**
     * Holds four edge segments as x0,y0,x1,y1 groups for `drawLines`; `arcs` holds four corner
     * oval bounds as left,top,right,bottom.
     */
    private val lines = FloatArray(16)
    private val arcs = FloatArray(16)
    private val matrixValues = FloatArray(9)

    private val stampPaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
    }

    /**
     * Without this call, the view draws nothing and consumes no touches; the closing `redraw`
     * makes the frame appear at once.
     */
    fun init(editingContext: EditingContext) {
        this.editingContext = editingContext

        stroke = Paint().apply {
            style = Paint.Style.STROKE
            setARGB(255, 255, 255, 255)
            isAntiAlias = true
        }
        // The black outline is wider than the white stroke and is drawn first, so a dark rim shows
        // on both sides of each white line.
        strokeOutline = Paint().apply {
            style = Paint.Style.STROKE
            setARGB(255, 0, 0, 0)
            isAntiAlias = true
        }

        initialized = true
        editingContext.redraw()
    }

    /**
     * Returns false, leaving the event unconsumed, when the event is null, `init` has not run, or
     * the editing state is 2.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return false
        if (!initialized) {
            return false
        }
        // touches are not handled while the editing view is in state 2
        if (editingContext.editingViewState == 2) {
            return false
        }

        return editingContext.onTouchForControl(event)
    }

    /**
     * Builds the part's transform as scale, then rotate about its origin, then translate to the
     * part position, then the fitting and panning matrices into view space. The frame is drawn in
     * the part's local box from 0,0 to w,h.
     */
    private fun drawControl(canvas: Canvas) {
        val selectedParts = editingContext.selectedParts ?: return

        val px = selectedParts.x.toFloat()
        val py = selectedParts.y.toFloat()
        val w = selectedParts.width.toFloat()
        val h = selectedParts.height.toFloat()
        val r = selectedParts.rotate.toFloat()
        val sx = selectedParts.scaleX.toFloat()
        val sy = selectedParts.scaleY.toFloat()

        tempMatrix.apply {
            reset()
            postScale(sx, sy)
            postRotate(r)
            postTranslate(px, py)
            postConcat(editingContext.fittingMatrix)
            postConcat(editingContext.panningMatrix)
        }
        tempMatrix.getValues(matrixValues)
        val matrixScaleX = matrixValues[Matrix.MSCALE_X]
        val matrixSkewY= matrixValues[Matrix.MSKEW_Y]
        // Length of the transformed x axis, which is the total scale along x including rotation.
        // Dividing the widths by it keeps the on-screen width fixed: with density 2 and scale 4,
        // strokeWidth is 1 local unit, which is 4 px on screen.
        val scale = sqrt(matrixScaleX * matrixScaleX + matrixSkewY * matrixSkewY)
        stroke.strokeWidth = 2f * editingContext.density / scale
        strokeOutline.strokeWidth = 3f * editingContext.density / scale

        // Recording the count lets `restoreToCount` drop the part matrix before the handles are
        // drawn.
        val saveCount = canvas.saveCount
        // 以降は回転・移動など実座標で行う
        canvas.save()
        canvas.concat(tempMatrix)

        // Corner radius in local units, divided by the smaller part scale; with density 3, sx 0.5
        // and sy 2, it is 3·3/0.5 = 18. `borderIn` is the oval's diameter.
        val borderOut = 3f * editingContext.density / min(abs(sx), abs(sy));
        val borderIn = borderOut * 2

        // Each corner oval is a `borderIn` square set in its corner; for example, the top-left one
        // spans 0,0 to borderIn,borderIn.
        arcs[0] = 0f
        arcs[1] = 0f
        arcs[2] = borderIn
        arcs[3] = borderIn
        arcs[4] = w - borderIn
        arcs[5] = 0f
        arcs[6] = w
        arcs[7] = borderIn
        arcs[8] = w - borderIn
        arcs[9] = h - borderIn
        arcs[10] = w
        arcs[11] = h
        arcs[12] = 0f
        arcs[13] = h - borderIn
        arcs[14] = borderIn
        arcs[15] = h

        // The start angles 180, -90, 0 and 90 give quarter arcs for the top-left, top-right,
        // bottom-right and bottom-left corners.
        canvas.drawArc(arcs[0], arcs[1], arcs[2], arcs[3], 180f, 90f, false, strokeOutline)
        canvas.drawArc(arcs[0], arcs[1], arcs[2], arcs[3], 180f, 90f, false, stroke)
        canvas.drawArc(arcs[4], arcs[5], arcs[6], arcs[7], -90f, 90f, false, strokeOutline)
        canvas.drawArc(arcs[4], arcs[5], arcs[6], arcs[7], -90f, 90f, false, stroke)
        canvas.drawArc(arcs[8], arcs[9], arcs[10], arcs[11], 0f, 90f, false, strokeOutline)
        canvas.drawArc(arcs[8], arcs[9], arcs[10], arcs[11], 0f, 90f, false, stroke)
        canvas.drawArc(arcs[12], arcs[13], arcs[14], arcs[15], 90f, 90f, false, strokeOutline)
        canvas.drawArc(arcs[12], arcs[13], arcs[14], arcs[15], 90f, 90f, false, stroke)

        // The top, left, right and bottom edges stop `borderOut` short of each corner, so they
        // meet the arcs.
        lines[0] = borderOut
        lines[1] = 0f
        lines[2] = w - borderOut
        lines[3] = 0f
        lines[4] = 0f
        lines[5] = borderOut
        lines[6] = 0f
        lines[7] = h - borderOut
        lines[8] = w
        lines[9] = borderOut
        lines[10] = w
        lines[11] = h - borderOut
        lines[12] = borderOut
        lines[13] = h
        lines[14] = w - borderOut
        lines[15] = h

        canvas.drawLines(lines, strokeOutline)
        canvas.drawLines(lines, stroke)

        canvas.restoreToCount(saveCount)

        rotateHandle.draw(canvas)
        scaleHandle.draw(canvas)
        deleteHandle.draw(canvas)
        flipHandle.draw(canvas)
    }

    /**
     * Places the bitmap at its drop scale and position in template coordinates; the concat is left
     * on the canvas for `onDraw` to restore.
     */
    private fun drawDroppingStamp(canvas: Canvas) {
        val droppingStampBitmap = editingContext.droppingStampBitmap ?: return

        tempMatrix.apply {
            reset()
            postScale(editingContext.droppingStampScale, editingContext.droppingStampScale)
            postTranslate(editingContext.droppingStampX, editingContext.droppingStampY)
            postConcat(editingContext.fittingMatrix)
            postConcat(editingContext.panningMatrix)
        }

        canvas.apply {
            concat(tempMatrix)
            drawBitmap(droppingStampBitmap, 0f, 0f, stampPaint)
        }
    }

    /**
     * Draws the swap target in template coordinates through the fitting and panning matrices, into
     * a layer with alpha 100 of 255 that covers the template bounds.
     */
    private fun drawSwapImageGhost(canvas: Canvas) {
        val swapTarget = editingContext.swapTarget ?: return

        tempMatrix.apply {
            reset()
            postConcat(editingContext.fittingMatrix)
            postConcat(editingContext.panningMatrix)
        }
        canvas.concat(tempMatrix)

        // ドラッグ開始点からの移動量だけずらして描く
        val movedX = 20f + (editingContext.swapTargetCurrentTouchX - editingContext.swapTargetStartTouchX)
        val movedY = 20f + (editingContext.swapTargetCurrentTouchY - editingContext.swapTargetStartTouchY)
        canvas.translate(movedX, movedY)
        canvas.saveLayerAlpha(0f, 0f, editingContext.template.width.toFloat(), editingContext.template.height.toFloat(), 100)
        // The layer is composited when `onDraw`'s `restore` pops it.
        swapTarget.draw(canvas)
    }

    /**
     * Paint order puts the frame and handles lowest, then the ghost, then the dropping stamp on
     * top.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (!initialized) {
            return
        }
        canvas ?: return

        canvas.save()
        drawControl(canvas)
        canvas.restore()

        canvas.save()
        drawSwapImageGhost(canvas)
        canvas.restore()

        canvas.save()
        drawDroppingStamp(canvas)
        canvas.restore()
    }
}
