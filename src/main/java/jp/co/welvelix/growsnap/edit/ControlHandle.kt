/*
 * Base class for a circular handle drawn at one corner of the selected part and used to drive a
 * drag on it. Subclasses choose the corner with getPosition, decide with isEnabled whether the
 * handle applies, and supply the icon and the edit callbacks. getCenter maps that corner through
 * the part transform and the fitting and panning matrices into screen space. draw and hit both
 * rely on getCenter and share tempPoint, so each one reads what it needs before the next call
 * overwrites it.
 */
package jp.co.welvelix.growsnap.edit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.MotionEvent

abstract class ControlHandle(val view: ControlView) {
    companion object {
        /**
         * Corner codes returned by getPosition: left corners map to x 0 and top corners to y 0,
         * while the others use the part's width or height.
         */
        const val POSITION_LEFT_TOP = 0
        const val POSITION_RIGHT_TOP = 1
        const val POSITION_LEFT_BOTTOM = 2
        const val POSITION_RIGHT_BOTTOM = 3
    }

    protected val basePaint = Paint().apply {
        setARGB(255, 0, 122, 255)
    }
    /**
     * Icon bitmap rendered once from getIconDrawable and reused on later draws.
     */
    private var icon: Bitmap? = null
    protected val tempMatrix = Matrix()
    protected val tempPoint = FloatArray(2)

    protected fun getIcon(): Bitmap? { return icon }
    protected fun setIcon(icon: Bitmap?) { this.icon = icon }

    fun draw(canvas: Canvas) {
        val parts = view.editingContext.selectedParts
        if (parts == null || !isEnabled(parts)) {
            return
        }
        this.getCenter(this.tempPoint)
        var icon = this.getIcon()
        if (icon == null) {
            val drawable = getIconDrawable()
            // The bitmap is 22 density units square, the diameter of the 11-unit circle, so the
            // icon fills the circle; at density 2 that is 44 by 44 pixels.
            icon = Bitmap.createBitmap((22f * view.editingContext.density).toInt(), (22f * view.editingContext.density).toInt(), Bitmap.Config.ARGB_8888)
            val canvas2 = Canvas(icon)
            drawable.setBounds(0, 0, icon.width, icon.height)
            drawable.draw(canvas2)
            this.setIcon(icon)
        }
        val x = this.tempPoint[0]
        val y = this.tempPoint[1]
        val rotation = parts.rotate.toFloat()
        canvas.save()
        // Rotating about the handle center keeps the icon aligned with the rotated part.
        canvas.rotate(rotation, x, y)
        val radius = 11f * view.editingContext.density
        canvas.drawCircle(x, y, radius, this.basePaint)
        // Shifts by one radius so the bitmap's top-left lands at the circle's top-left and the
        // icon is centered on (x, y).
        canvas.translate(-radius, -radius)
        canvas.drawBitmap(icon, x, y, Paint())
        canvas.restore()
    }

    protected abstract fun getIconDrawable() : Drawable

    protected fun getCenter(points: FloatArray) {
        val selectedParts = view.editingContext.selectedParts ?: return
        val tempMatrix = this.tempMatrix
        tempMatrix.reset()
        tempMatrix.postScale(selectedParts.scaleX.toFloat(), selectedParts.scaleY.toFloat())
        tempMatrix.postRotate(selectedParts.rotate.toFloat())
        tempMatrix.postTranslate(selectedParts.x.toFloat(), selectedParts.y.toFloat())
        // Order matters: the part's own scale, rotation and position apply first, then fitting,
        // then panning.
        tempMatrix.postConcat(view.editingContext.fittingMatrix)
        tempMatrix.postConcat(view.editingContext.panningMatrix)
        val position = getPosition()
        // Example: RIGHT_BOTTOM on a part 100 wide and 50 high maps the local point (100, 50).
        if (position == POSITION_LEFT_TOP || position == POSITION_LEFT_BOTTOM) {
            points[0] = 0f
        } else {
            points[0] = selectedParts.width.toFloat()
        }
        if (position == POSITION_LEFT_TOP || position == POSITION_RIGHT_TOP) {
            points[1] = 0f
        } else {
            points[1] = selectedParts.height.toFloat()
        }
        tempMatrix.mapPoints(points)
    }

    abstract fun getPosition(): Int

    fun hit(x: Float, y: Float): Boolean {
        val parts = view.editingContext.selectedParts ?: return false
        if (!isEnabled(parts)) {
            return false
        }
        // The touch is converted to screen coordinates and copied out before getCenter overwrites
        // tempPoint.
        view.editingContext.imageCoordinatesToScreenCoordinates(x, y, this.tempPoint)
        val screenX = this.tempPoint[0]
        val screenY = this.tempPoint[1]
        this.getCenter(this.tempPoint)
        val radius = view.editingContext.density * 11f
        val sqrt = Math.sqrt(((this.tempPoint[0] - screenX) * (this.tempPoint[0] - screenX) + (this.tempPoint[1] - screenY) * (this.tempPoint[1] - screenY)).toDouble())
        // The comparison is strict: at density 2 the radius is 22 pixels, so a touch 21 pixels
        // away hits and one exactly 22 away misses.
        if (sqrt.toFloat() < radius) {
            return true
        }
        return false
    }

    abstract fun startEdit(event: MotionEvent)
    abstract fun updateEdit(event: MotionEvent)
    abstract fun endEdit(event: MotionEvent, hit: Boolean)

    /**
     * Parts がこのハンドルを有効にすべきか否かを調べる。
     * @param parts 評価対象の Parts。
     * @return このハンドルを有効にすべきであれば true、そうでなければ false。
     */
    abstract fun isEnabled(parts: Parts): Boolean
}
