/*
 * Draws an ImageView's content clipped to rounded rectangles taken from two shape drawables, and
 * can force a square size. onSizeChanged computes the bounds that onDraw relies on: an outer
 * alpha-mask rectangle and, when hasFrame is set, an inner mask rectangle inset by frameWidth.
 * onDraw paints the masks into an offscreen layer, then draws a white fill and the image in a
 * second layer composited onto them with SRC_ATOP, so the content appears only where the masks
 * left coverage.
 */
package jp.co.welvelix.growsnap.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat

import jp.co.welvelix.growsnap.R

open class RoundRectImageView : ImageView {

    private val maskPaint: Paint = Paint()
    private var alphaBounds: Rect? = null
    private var bounds: Rect? = null
    private var boundsF: RectF? = null

    private val copyPaint: Paint = Paint()
    /**
     * Corner radius applied to both mask drawables on every draw; the XML value is a dimension in
     * pixels, with a default of 50.
     */
    var customRadius: Float = 50.0F
    var hasFrame: Boolean = true
    var frameWidth: Int = 12

    /**
     * Both masks are cast to GradientDrawable in onDraw, so these resources must be shape
     * drawables or drawing throws.
     */
    private val maskDrawable: Drawable? =
        ResourcesCompat.getDrawable(resources, R.drawable.image_mask, null)

    private val alphaMaskDrawable: Drawable? =
        ResourcesCompat.getDrawable(resources, R.drawable.image_alpha_mask, null)

    private var square: Boolean = false

    constructor(context: Context) : super(context) {
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
    }

    constructor(
        context: Context, attrs: AttributeSet
    ) : super(context, attrs) {
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundRectImageView, 0, 0)
        customRadius = typedArray.getDimension(R.styleable.RoundRectImageView_customRadius, 50F)
        square = typedArray.getBoolean(R.styleable.RoundRectImageView_square, false)
        hasFrame = typedArray.getBoolean(R.styleable.RoundRectImageView_hasFrame, true)
        frameWidth = typedArray.getDimension(R.styleable.RoundRectImageView_frameWidth, 12f).toInt()
        typedArray.recycle()
    }

    constructor(
        context: Context, attrs: AttributeSet, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundRectImageView, defStyleAttr, 0)
        customRadius = typedArray.getDimension(R.styleable.RoundRectImageView_customRadius, 50f)
        square = typedArray.getBoolean(R.styleable.RoundRectImageView_square, false)
        hasFrame = typedArray.getBoolean(R.styleable.RoundRectImageView_hasFrame, true)
        frameWidth = typedArray.getDimension(R.styleable.RoundRectImageView_frameWidth, 12f).toInt()
        typedArray.recycle()
    }

    /**
     * Example: a 200x200 view with no padding and frameWidth 12 gives alphaBounds 0,0,200,200 and
     * inner bounds 12,12,188,188; the layer bounds always span the outer rectangle.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (hasFrame) {
            alphaBounds = Rect(
                paddingLeft, paddingTop,
                w - paddingRight,
                h - paddingBottom
            )
            bounds = Rect(
                paddingLeft + frameWidth, paddingTop + frameWidth,
                w - paddingRight - frameWidth,
                h - paddingBottom - frameWidth
            )
            boundsF = RectF(alphaBounds)
        } else {
            bounds = Rect(
                paddingLeft, paddingTop,
                w - paddingRight,
                h - paddingBottom
            )
            boundsF = RectF(bounds)
        }
    }

    /**
     * When square is set, the height is forced to the measured width, so 300x200 becomes 300x300.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (square) {
            val measuredWidth = measuredWidth
            setMeasuredDimension(measuredWidth, measuredWidth)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        // The layer is limited to boundsF, so anything drawn outside it, including padding, is
        // discarded when the layer is restored.
        val save: Int? = canvas?.saveLayer(boundsF, copyPaint)
        if (null != save) {
            // The alpha mask covers the full outer rectangle and gives the frame band its
            // coverage.
            if (hasFrame) {
                (alphaMaskDrawable as GradientDrawable).cornerRadius = customRadius
                // alphaBounds!! and bounds!! require onSizeChanged to have run before the first
                // draw.
                alphaMaskDrawable?.bounds = alphaBounds!!
                alphaMaskDrawable?.draw(canvas)
            }
            (maskDrawable as GradientDrawable).cornerRadius = customRadius
            maskDrawable?.bounds = bounds!!
            maskDrawable?.draw(canvas)
            // SRC_ATOP keeps the destination alpha, so when this inner layer is restored the white
            // fill and the image replace only the pixels the masks covered.
            canvas.saveLayer(boundsF, maskPaint)
            canvas.drawColor(Color.parseColor("#ffffff"))
            super.onDraw(canvas)
            // Restoring to the first save composites both layers back onto the view's canvas.
            canvas.restoreToCount(save)
        }
    }
}
