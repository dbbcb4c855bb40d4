// Stand-in for the q.rorbin.badgeview library's Badge and QBadgeView: a view laid over its target
// that draws a round badge (a dot for empty text) at the chosen gravity and offset.
package q.rorbin.badgeview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.max

interface Badge {
    fun setBadgeText(text: String?): Badge
    fun setShowShadow(showShadow: Boolean): Badge
    fun setBadgeGravity(gravity: Int): Badge
    fun setGravityOffset(offsetX: Float, offsetY: Float, isDpValue: Boolean): Badge
    fun stroke(color: Int, width: Float, isDpValue: Boolean): Badge
    fun setBadgeBackgroundColor(color: Int): Badge
    fun bindTarget(target: View): Badge
    fun hide(animate: Boolean)
}

open class QBadgeView(context: Context) : View(context), Badge {
    private var text: String? = null
    private var gravity = Gravity.END or Gravity.TOP
    private var offsetX = 0f
    private var offsetY = 0f
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private val border = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 0f }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = dp(10f); textAlign = Paint.Align.CENTER }

    private fun dp(value: Float) = value * resources.displayMetrics.density

    private fun changed(): Badge = apply { invalidate() }

    override fun setBadgeText(text: String?) = apply { this.text = text }.changed()
    override fun setShowShadow(showShadow: Boolean) = apply { fill.setShadowLayer(if (showShadow) dp(1f) else 0f, 0f, dp(1f), 0x33000000) }.changed()
    override fun setBadgeGravity(gravity: Int) = apply { this.gravity = gravity }.changed()
    override fun setGravityOffset(offsetX: Float, offsetY: Float, isDpValue: Boolean) = apply {
        this.offsetX = if (isDpValue) dp(offsetX) else offsetX
        this.offsetY = if (isDpValue) dp(offsetY) else offsetY
    }.changed()
    override fun stroke(color: Int, width: Float, isDpValue: Boolean) = apply {
        border.color = color
        border.strokeWidth = if (isDpValue) dp(width) else width
    }.changed()
    override fun setBadgeBackgroundColor(color: Int) = apply { fill.color = color }.changed()

    /** Lays this view over the target: inside it when it is a ViewGroup, else in a frame put in its place. */
    override fun bindTarget(target: View): Badge {
        (parent as? ViewGroup)?.removeView(this)
        val host = target as? ViewGroup ?: FrameLayout(context).also { frame ->
            val parent = target.parent as ViewGroup
            val index = parent.indexOfChild(target)
            val params = target.layoutParams
            parent.removeView(target)
            frame.addView(target)
            parent.addView(frame, index, params)
        }
        host.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return this
    }

    override fun hide(animate: Boolean) {
        // The animate flag is ignored and the badge simply vanishes, whereas the library's view
        // plays an explosion animation when it is true.
        setBadgeText(null)
    }

    override fun onDraw(canvas: Canvas) {
        val text = text ?: return
        val height = if (text.isEmpty()) dp(8f) else textPaint.textSize + dp(4f)
        val width = max(height, textPaint.measureText(text) + dp(8f))
        val absolute = Gravity.getAbsoluteGravity(gravity, layoutDirection)
        val cx = when (absolute and Gravity.HORIZONTAL_GRAVITY_MASK) {
            Gravity.LEFT -> offsetX + width / 2
            Gravity.RIGHT -> this.width - offsetX - width / 2
            else -> this.width / 2f + offsetX
        }
        val cy = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.TOP -> offsetY + height / 2
            Gravity.BOTTOM -> this.height - offsetY - height / 2
            else -> this.height / 2f + offsetY
        }
        val r = height / 2
        canvas.drawRoundRect(cx - width / 2, cy - r, cx + width / 2, cy + r, r, r, fill)
        if (border.strokeWidth > 0) canvas.drawRoundRect(cx - width / 2, cy - r, cx + width / 2, cy + r, r, r, border)
        canvas.drawText(text, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint)
    }
}
