/*
 * Custom seek bar for an image rotation angle: progress 0..10000 maps linearly to -180..180
 * degrees, with 5000 as zero. A listener set up at construction snaps the value to the centre and
 * quarter marks and passes start, change and stop events to three optional callbacks. The track is
 * drawn by hand as a grey line plus a white bar from the centre to the current progress, and the
 * superclass then draws the thumb on top.
 */
package jp.co.welvelix.growsnap.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatSeekBar

class ChildImageEditDialogRotateSeekBar(context: Context, attrs: AttributeSet) : AppCompatSeekBar(context, attrs) {
    var onStartListener : (() -> Unit)? = null
    var onChangeListener : (() -> Unit)? = null
    var onStopListener : (() -> Unit)? = null
    private val rect = Rect()
    private val paint = Paint()
    private val seekbarHeight = 6

    var imageRotation: Double
        get() {
            // Centre-relative fraction of the range times 360; e.g. progress 7500 gives (7500 -
            // 5000) / 10000 * 360 = 90 degrees, and 0 gives -180.
            return (progress.toDouble() - max.toDouble() / 2.0) / max.toDouble() * 360.0
        }
        set(value) {
            var angle = value

            // Wraps the angle into -180..180 by whole turns, so 270 becomes -90 before it is
            // converted.
            while (angle < -180) {
                angle += 360
            }
            while (angle > 180) {
                angle -= 360
            }

            // Inverse of the getter, truncated to Int: 90 gives (90 + 180) / 360 * 10000 = 7500.
            progress = ((angle + 180.0) / 360.0 * max).toInt()
        }

    init {
        max = 10000
        progress = max / 2

        progressDrawable = context.getDrawable(android.R.color.transparent)

        setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Progress when the current drag began; a snap point that the drag started on is not
            // snapped to, so the user can move off it freely.
            var startProgress = 0
            // fromUser is not checked, so values set through imageRotation are snapped as well;
            // each window reaches 150 either side of its target.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Snap to the centre and quarter positions when dragged close to them
                if (startProgress != 5000 && progress > 4850 && progress < 5150) {
                    this@ChildImageEditDialogRotateSeekBar.progress = 5000
                }
                if (startProgress != 2500 && progress > 2350 && progress < 2650) {
                    this@ChildImageEditDialogRotateSeekBar.progress = 2500
                }
                if (startProgress != 7500 && progress > 7350 && progress < 7650) {
                    this@ChildImageEditDialogRotateSeekBar.progress = 7500
                }

                onChangeListener?.invoke()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                onStartListener?.invoke()
                startProgress = progress
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                onStopListener?.invoke()
            }

        })

        thumb.setColorFilter(0xFFFFFFFF.toInt(), PorterDuff.Mode.SRC_ATOP)
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas == null) {
            super.onDraw(canvas)
            return
        }

        val maxLong  = max.toFloat()
        val width = width.toFloat() - paddingLeft - paddingRight
        val height = height.toFloat()
        val progressLong = progress.toFloat()

        var isDrawn = false

        // Grey full-length track, 6 px tall and centred vertically, inset by thumbOffset at each
        // end.
        rect.set(0 + thumbOffset, (height / 2 - seekbarHeight / 2).toInt(), this.width - thumbOffset, (height / 2 + seekbarHeight / 2).toInt())
        paint.color = Color.parseColor("#666666")
        canvas.drawRect(rect, paint)

        // The white bar runs from the centre toward the thumb; e.g. with 1000 px of content width
        // and progress 7500 it spans 500..750 before the padding shift, and at exactly 5000
        // nothing is drawn.
        if (progress > maxLong / 2) {
            rect.set((width / 2).toInt(), (height / 2).toInt() - seekbarHeight / 2, (width / 2 + width / maxLong * (progressLong - maxLong / 2)).toInt(), (height / 2 + seekbarHeight / 2).toInt())
            isDrawn = true
        } else if(progress < maxLong / 2) {
            rect.set((width / 2 - width / maxLong * (maxLong / 2 - progressLong)).toInt(), (height / 2 - seekbarHeight / 2).toInt(), (width / 2).toInt(), (height / 2 + seekbarHeight / 2).toInt())
            isDrawn = true
        }

        if (isDrawn) {
            // The bar was measured inside the padded content width, so it is shifted right by the
            // left padding.
            rect.left += paddingLeft
            rect.right += paddingLeft
            paint.color = Color.WHITE
            canvas.drawRect(rect, paint)
        }

        super.onDraw(canvas)
    }

}
