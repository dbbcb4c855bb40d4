/*
 * Draws the editing template inside this View and outlines it with a thin border. Until init
 * supplies the shared EditingContext, drawing and touches are ignored. Touches are passed to the
 * context for panning, except when its editingViewState is 1.
 */
package jp.co.welvelix.growsnap.edit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.sqrt

class PartsView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private lateinit var editingContext: EditingContext
    private var initialized = false

    fun init(editingContext: EditingContext) {
        this.editingContext = editingContext
        this.initialized = true
        borderStroke = Paint().apply { setARGB(255, 255, 255, 255) }

        editingContext.redraw()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return false
        if (!initialized) return false
        // Returning false in state 1 declines the gesture, so it does not pan.
        return if (editingContext.editingViewState == 1) {
            false
        } else {
            editingContext.onTouchForPan(event)
            true
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (!initialized) return

        val template = editingContext.template

        canvas ?: return

        val w = template.width.toFloat()
        val h = template.height.toFloat()
        tempRect.right = w
        tempRect.bottom = h

        canvas.save()
        canvas.concat(editingContext.panningMatrix)
        // The fitting matrix is concatenated last, so it applies to template coordinates first and
        // panning then moves the fitted result.
        canvas.concat(editingContext.fittingMatrix)
        canvas.clipRect(tempRect)
        template.drawTo(canvas)
        drawBorder(canvas, w, h)
        canvas.restore()
    }

    private var borderPath = Path()
    private val matrixValues = FloatArray(9)
    private fun drawBorder(canvas: Canvas, w: Float, h: Float) {
        editingContext.panningMatrix.getValues(matrixValues)
        // Takes the scale as the length of the matrix's first column, which assumes uniform scale
        // with possible rotation.
        val panningScale = sqrt(matrixValues[0] * matrixValues[0] + matrixValues[1] * matrixValues[1])
        editingContext.fittingMatrix.getValues(matrixValues)
        val fittingScale = sqrt(matrixValues[0] * matrixValues[0] + matrixValues[1] * matrixValues[1])
        val strokeWidth = 1.0f * editingContext.density
        // This keeps the border about one density unit wide on screen. For example, density 2 with
        // scales 2 and 0.5 gives 2 template units.
        val bwp = strokeWidth / (panningScale * fittingScale) // border width at plain coordinate
        borderPath.reset()
        borderPath.addRect(0f, 0f, w, h, Path.Direction.CW)
        // The inner rectangle is wound opposite to the outer one, so the default nonzero fill
        // leaves it hollow and paints only a frame.
        borderPath.addRect(bwp, bwp, w-bwp, h-bwp, Path.Direction.CCW)
        canvas.drawPath(borderPath, borderStroke)
    }

    private val tempRect = RectF()
    private lateinit var borderStroke: Paint
}
