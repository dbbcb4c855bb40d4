/*
 * Draws a round color swatch, 30dp square with a 12dp right margin, laid out at the bottom of a
 * LinearLayout row. The swatch is filled with colorCode at full opacity and outlined in white.
 * When the view is selected, a check mark in markerColorCode is drawn on top. colorString reports
 * colorCode as lowercase #rrggbb.
 */
package jp.co.welvelix.growsnap.edit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

class TextColorView(context: Context) : View(context) {

    private val borderPaint: Paint = Paint().apply {
        this.style = Paint.Style.STROKE
        this.setARGB(0xff, 0xff, 0xff, 0xff)
        // Stroke widths are given in dp and multiplied by density.
        this.strokeWidth = 2f * context.resources.displayMetrics.density
        this.isAntiAlias = true
    }

    private val markerPaint: Paint = Paint().apply {
        this.style = Paint.Style.STROKE
        this.strokeWidth = 3f * context.resources.displayMetrics.density
        this.strokeCap = Paint.Cap.ROUND
        this.strokeJoin = Paint.Join.ROUND
        this.isAntiAlias = true
    }

    // 選択時に描画するチェックマーク
    private val path = Path().apply {
        val d = context.resources.displayMetrics.density
        // The check-mark points are dp offsets inside the 30dp box.
        this.moveTo(9.2f * d, 15.2f * d)
        this.lineTo(12.7f * d, 18.6f * d)
        this.lineTo(20.4f * d, 10.9f * d)
    }

    private val fillPaint: Paint = Paint()

    init {
        val btnWidthHeight = (30f * context.resources.displayMetrics.density).toInt()
        layoutParams = LinearLayout.LayoutParams(btnWidthHeight, btnWidthHeight).apply {
            this.rightMargin = (12f * context.resources.displayMetrics.density).toInt()
            this.gravity = Gravity.BOTTOM
        }
    }

    /**
     * Holds RGB; onDraw forces the alpha to 0xff, so any alpha bits here are replaced.
     */
    var colorCode: Int = 0
    var markerColorCode: Int = 0

    val colorString: String
        get() = colorToString()

    private fun colorToString(): String {
        // #rrggbb形式の文字列
        var c = colorCode.toString(16)
        // Example: 0x00ff00 gives "ff00", padded to "00000ff00", whose last six characters make
        // "#00ff00".
        c = "00000${c}"
        c = c.substring(c.length - 6, c.length).toLowerCase()
        return "#${c}"
    }

    override fun onDraw(canvas: Canvas?) {
        canvas ?: return

        super.onDraw(canvas)

        // OR with 0xff shifted to the top byte sets the alpha to opaque.
        fillPaint.color = ((0xff shl 24).toLong() or colorCode.toLong()).toInt()
        val w = measuredWidth
        // Despite its name, this value is half the width and serves as both the center and the
        // radius.
        val strokeWidth = w.toFloat() / 2f
        canvas.drawCircle(
            strokeWidth,
            strokeWidth,
            strokeWidth,
            fillPaint
        )

        canvas.drawCircle(
            strokeWidth,
            strokeWidth,
            strokeWidth - (borderPaint.strokeWidth / 2f),
            borderPaint
        )

        if (this.isSelected) {
            // マーカーを描画する。
            markerPaint.color = ((0xff shl 24).toLong() or markerColorCode.toLong()).toInt()
            canvas.drawPath(path, markerPaint)
        }
    }
}
