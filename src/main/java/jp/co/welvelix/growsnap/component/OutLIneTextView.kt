/*
 * Draws the view's text a second time over the normal TextView rendering, first as an 8-pixel
 * white round-joined stroke and then as a fill in the current text color, so the glyphs get a
 * white outline. Both passes start at x 0 and share one baseline computed from the measured text
 * bounds.
 */
package jp.co.welvelix.growsnap.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.TextView

class OutLIneTextView : TextView {

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val text = this.text as String
        val textColor = currentTextColor
        val textSize = textSize.toInt()

        val paint = Paint()
        paint.isAntiAlias = true
        paint.textSize = textSize.toFloat()
        paint.textAlign = Paint.Align.LEFT
        paint.strokeWidth = 8f
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = Color.WHITE

        paint.style = Paint.Style.STROKE
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        // The baseline centers the glyph box vertically: for view height 100 and bounds top -30,
        // bottom 6 (height 36), y = 50 + 18 - 6 = 62, so the glyphs span 32 to 68.
        canvas.drawText(
            text, 0f,
            (height / 2 + bounds.height() / 2 - bounds.bottom).toFloat(), paint
        )

        paint.strokeWidth = 0f
        paint.color = textColor
        paint.style = Paint.Style.FILL
        canvas.drawText(
            text, 0f,
            (height / 2 + bounds.height() / 2 - bounds.bottom).toFloat(), paint
        )
    }
}
