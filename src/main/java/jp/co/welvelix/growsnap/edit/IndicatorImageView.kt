/*
 * Shows an Image's bitmap and keeps the Image so callers can read it back through image. While the
 * view's selected state is on, onDraw strokes a frame around the whole bounds after the normal
 * drawing.
 */
package jp.co.welvelix.growsnap.edit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * 写真編集ダイアログのサムネイル。選択中は枠で囲む
 */
class IndicatorImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {
    private var shownImage: Image? = null
    val image: Image?
        get() = shownImage

    private val framePaint = Paint().apply {
        style = Paint.Style.STROKE
        // The width is 3 dp converted to pixels, so the frame looks the same on every screen
        // density; for example, density 2.0 gives a 6 px stroke.
        strokeWidth = 3f * context.resources.displayMetrics.density
        setARGB(255, 0, 122, 255)
    }

    fun setImage(image: Image?) {
        shownImage = image
        setImageBitmap(image?.bitmap)
    }

    fun update() {
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isSelected) {
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), framePaint)
        }
    }
}
