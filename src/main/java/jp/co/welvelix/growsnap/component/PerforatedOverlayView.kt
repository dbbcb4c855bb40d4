/*
 * Darkens the screen with a bitmap that has a hole over one target view, and positions a balloon
 * view next to that hole. The target and balloon ids come from XML attributes; on each size change
 * both are looked up in the hosting Activity, and the bitmap is rebuilt only when both are found.
 * The hole's geometry, converted from screen to overlay-local coordinates, is also kept in
 * hallCircle or hallRect so callers can test touch points against it. onDraw just draws the cached
 * bitmap and raises the balloon, and detaching recycles the bitmap.
 */
package jp.co.welvelix.growsnap.component

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import jp.co.welvelix.growsnap.R

class PerforatedOverlayView: View {

    companion object {
        const val BOLLOON_POSITION_TOP_ATTR = "top"

        const val BOLLOON_POSITION_BOTTOM_ATTR = "bottom"

        const val BOLLOON_POSITION_TOP = 0

        const val BOLLOON_POSITION_BOTTOM = 1
    }

    private var perforateTarget: View? = null

    // Circular hole cut out when maskSquare is false
    var hallCircle: HallCircle? = null

    // Rectangular hole cut out when maskSquare is true
    var hallRect: HallRect? = null

    var balloon: View? = null

    /**
     * Extra pixels added around the target on every side of the hole; the XML value is a dimension
     * converted to pixels.
     */
    private var clipPadding: Int = 5

    /**
     * Only its RGB matters for the drawn overlay, because generateOverlayBitmap replaces its alpha
     * with overlayAlpha.
     */
    private var overlayColor: Int = Color.argb(200, 0, 0, 0)

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs, R.styleable.PerforatedOverlayView, 0, 0)

        if (typedArray != null) {
            clipTargetViewId = typedArray.getResourceId(R.styleable.PerforatedOverlayView_clipTarget, 0)
            clipPadding = typedArray.getDimensionPixelSize(R.styleable.PerforatedOverlayView_clipPadding, clipPadding)
            overlayColor = typedArray.getColor(R.styleable.PerforatedOverlayView_overlayColor, overlayColor)
            overlayAlpha = typedArray.getInt(R.styleable.PerforatedOverlayView_overlayAlpha, overlayAlpha)

            balloonViewId = typedArray.getResourceId(R.styleable.PerforatedOverlayView_balloonView, 0)
            // A missing or unknown balloonPosition string falls back to top placement.
            when (typedArray.getString(R.styleable.PerforatedOverlayView_balloonPosition)) {
                BOLLOON_POSITION_TOP_ATTR -> balloonPosition =
                    BOLLOON_POSITION_TOP
                BOLLOON_POSITION_BOTTOM_ATTR -> balloonPosition =
                    BOLLOON_POSITION_BOTTOM
                else -> balloonPosition =
                    BOLLOON_POSITION_TOP
            }

            maskSquare = typedArray.getBoolean(R.styleable.PerforatedOverlayView_maskSquare, maskSquare)
        }
    }

    private var maskSquare = false

    private var clipTargetViewId: Int? = null

    /**
     * Applied as the overlay paint's alpha; when the attribute is absent it stays 0 and the
     * overlay is drawn fully transparent.
     */
    private var overlayAlpha: Int = 0

    private var overlayBitmap: Bitmap? = null

    private var balloonViewId : Int? = null

    private var balloonPosition : Int = BOLLOON_POSITION_TOP

    /**
     * Returns the view's bounds in screen coordinates, so views in different parents can be
     * compared in one coordinate space.
     */
    private fun getWindowLocations(view: View) : Rect {
        val  locations : IntArray = IntArray(2)
        view.getLocationOnScreen(locations)
        return locationToRect(view, locations)
    }

    private fun locationToRect(view: View, locations: IntArray) : Rect {
        val rect = Rect()
        rect.set(
            locations[0],
            locations[1],
            (locations[0] + view.width),
            (locations[1] + view.height)
        )
        return rect
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Throws ClassCastException if the view's context is not an Activity.
        val activity : Activity = context as Activity
        perforateTarget = clipTargetViewId?.let { activity.findViewById<View>(it) }
        balloon = balloonViewId?.let { activity.findViewById<View>(it) }
        // Without both views no bitmap is built, so onDraw draws nothing and hallCircle and
        // hallRect keep their previous values.
        if(perforateTarget !=null && balloon != null){
            generateOverlayBitmap(w, h)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if(overlayBitmap != null && canvas != null){
            canvas.drawBitmap(overlayBitmap!!, 0.0F, 0.0F, paint)
        }
        // Raising the balloon on each draw keeps it above this overlay in its parent's child
        // order.
        balloon?.bringToFront()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        background = null
        destroyDrawingCache()
        if(overlayBitmap != null){
            overlayBitmap?.recycle()
            overlayBitmap = null
        }
    }

    private fun generateOverlayBitmap(width: Int, height: Int){
        val overlaySize : Rect = getWindowLocations(this)
        val targetSize : Rect? = if (perforateTarget != null) getWindowLocations(perforateTarget!!) else null

        val targetX : Int = targetSize?.left ?: 0
        val targetY : Int = targetSize?.top ?: 0
        val targetWidth : Int = targetSize?.width() ?: 0
        val targetHeight : Int = targetSize?.height() ?: 0

        val overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)


        val canvas = Canvas(overlayBitmap)
        val paint = Paint()

        paint.color = overlayColor
        paint.alpha = overlayAlpha
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL

        // The outer rectangle is added clockwise and the hole counter-clockwise, so under the
        // path's default winding fill the hole is left unpainted.
        var rect = Path()

        if (!maskSquare) {
            // The radius is half the target's longer side plus padding, so corners of non-square
            // targets can fall outside the circle. Example: a target at screen (100, 300) sized
            // 80x40, an overlay at screen (0, 50) and padding 5 give radius 45 and center (140,
            // 270).
            val targetRadius = if (targetWidth > targetHeight) targetWidth / 2 else targetHeight / 2
            val clipRadius = targetRadius + clipPadding
            val clipX : Int = (targetX - overlaySize.left + targetWidth / 2)
            val clipY : Int = (targetY - overlaySize.top + targetHeight / 2)
            hallCircle = HallCircle(
                clipX,
                clipY,
                clipRadius
            )
            rect.addRoundRect(
                RectF(0F, 0F, width.toFloat(), height.toFloat()),
                0F,
                0F,
                Path.Direction.CW
            )
            rect.addCircle(
                clipX.toFloat(),
                clipY.toFloat(),
                clipRadius.toFloat(),
                Path.Direction.CCW
            )
        } else {
            // Here the hole is the padded target rectangle in overlay coordinates, and clipWidth
            // and clipHeight hold the right and bottom edges, not sizes. With the same example
            // values: left 95, top 245, right 185, bottom 295.
            val clipX : Int = (targetX - overlaySize.left) - (clipPadding)
            val clipY : Int = (targetY - overlaySize.top) - (clipPadding)
            val clipWidth : Int = clipX + targetWidth + (clipPadding*2)
            val clipHeight: Int = clipY + targetHeight + (clipPadding*2)
            hallRect = HallRect(
                clipX,
                clipY,
                clipWidth,
                clipHeight
            )

            rect.addRoundRect(
                    RectF(0F, 0F, width.toFloat(), height.toFloat()),
                    0F,
                    0F,
                    Path.Direction.CW
                )
            rect.addRoundRect(
                RectF(clipX.toFloat(), clipY.toFloat(), clipWidth.toFloat(), clipHeight.toFloat()),
                0F,
                0F,
                Path.Direction.CCW
            )
        }
        canvas.drawARGB(0, 0, 0, 0)
        canvas.drawPath(rect, paint)
        // The previous bitmap is recycled only after the new one is fully drawn, and then it is
        // replaced.
        if(this.overlayBitmap != null){
            this.overlayBitmap?.recycle()
            this.overlayBitmap = null
        }
        this.overlayBitmap = overlayBitmap
        val balloonSize = if(balloon != null) getWindowLocations(balloon!!) else null
        val balloonHeight = balloonSize?.height() ?: 0

        when (balloonPosition) {
            // Top placement sets the balloon's y from the target's screen top, moving it up by the
            // balloon height plus half the target height.
            BOLLOON_POSITION_TOP -> {
                balloon?.y = (targetY - (balloonHeight + targetHeight/2)).toFloat()
            }
            BOLLOON_POSITION_BOTTOM -> {
                // Bottom placement puts the balloon's top at the target's bottom edge, converted
                // to overlay-local y.
                val targetBottomY = targetSize?.bottom ?: 0
                balloon?.y = (targetBottomY - (overlaySize.top)).toFloat()
            }
        }
    }

    /**
     * Axis-aligned hole bounds; isInnerPoint counts points lying on the edges as inside.
     */
    class HallRect(left: Int, top: Int, right: Int, bottom: Int) {
        private var left: Int
        private var top: Int
        private var right: Int
        private var bottom: Int
        fun isInnerPoint(x: Float, y: Float): Boolean {
            return if (x >= left && x <= right && y >= top && y <= bottom) {
                true
            } else false
        }

        init {
            this.left = left
            this.top = top
            this.right = right
            this.bottom = bottom
        }
    }

    /**
     * isInnerPoint rounds the distance to the center to an integer and requires it to be strictly
     * below the radius, so with radius 45 a point 44.6 away rounds to 45 and counts as outside.
     */
    class HallCircle(centerX: Int, centerY: Int, radius: Int) {
        private var centerX: Int = 0
        private var centerY: Int = 0
        private var radius: Int = 0
        fun isInnerPoint(x: Float, y: Float): Boolean {
            val length: Int = Math.round(Math.sqrt(Math.pow((centerX - x).toDouble(), 2.0) + Math.pow(((centerY - y).toDouble()), 2.0))).toInt()
            return if (length < radius) {
                true
            } else false
        }

        init {
            this.centerX = centerX
            this.centerY = centerY
            this.radius = radius
        }
    }
}
