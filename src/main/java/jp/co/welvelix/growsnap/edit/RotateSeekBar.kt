/*
 * Slider for an image angle from -180° to 180°, with 0° at the middle of its 0..10000 range. It
 * hides the stock progress drawable and paints its own gray track, with a white bar running from
 * the center to the current value. Its change listener pulls the value onto -90°, 0° and 90°, then
 * calls onChangeListener.
 */
package jp.co.welvelix.growsnap.edit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatSeekBar

class RotateSeekBar(context: Context, attrs: AttributeSet) : AppCompatSeekBar(context, attrs) {
  private val rect = Rect()
  private val paint = Paint()
  private val seekbarHeight = 6

  var imageRotation: Double
    get() {
      // Example: progress 7500 gives (7500-5000)/10000*360 = 90°.
      return (progress - max / 2.0) / max * 360.0
    }
    set(value) {
      // Wraps the value into -180..180 first, so 270° becomes -90° and sets progress 2500.
      var r = value
      while (r < -180.0) {
        r += 360.0
      }
      while (r > 180.0) {
        r -= 360.0
      }
      progress = ((r + 180.0) / 360.0 * max).toInt()
    }

  var onChangeListener: (() -> Unit)? = null

  init {
    max = 10000
    progress = max / 2

    progressDrawable = context.getDrawable(android.R.color.transparent)

    setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
      var startProgress = 0

      override fun onProgressChanged(seekbar: SeekBar?, value: Int, fromUser: Boolean) {
        // Snaps when within 150 steps (5.4°) of the mark, except on the value the drag started
        // from, so a drag starting there can leave it.
        if (startProgress != 5000 && value > 4850 && value < 5150) progress = 5000
        if (startProgress != 2500 && value > 2350 && value < 2650) progress = 2500
        if (startProgress != 7500 && value > 7350 && value < 7650) progress = 7500

        onChangeListener?.invoke()
      }

      override fun onStartTrackingTouch(p0: SeekBar?) {
        startProgress = progress
      }

      override fun onStopTrackingTouch(p0: SeekBar?) {
      }
    })

    thumb.setColorFilter(0xFFFFFFFF.toInt(), PorterDuff.Mode.SRC_ATOP)
  }

  override fun onDraw(canvas: Canvas?) {
    if (canvas == null) {
      super.onDraw(canvas)
      return
    }

    val max = max.toFloat()
    val w = (width - paddingLeft - paddingRight).toFloat()
    val h = height.toFloat()
    val p = progress.toFloat()

    var rectFilledDrawn = false

    // rectを設定
    rect.set(thumbOffset, (h / 2 - seekbarHeight / 2).toInt(), width - thumbOffset, (h / 2 + seekbarHeight / 2).toInt())

    // 背景を塗る
    paint.color = Color.parseColor("#666666")
    canvas.drawRect(rect, paint)

    // 中心から現在値までのrectを設定
    if (progress > max / 2) {
      // The bar runs from the middle to the value. With w 1000 and progress 7500 it spans 500 to
      // 750, and it is shifted by paddingLeft below.
      rect.set((w / 2).toInt(), (h / 2).toInt() - seekbarHeight / 2, (w / 2 + w / max * (p - max / 2)).toInt(), (h / 2 + seekbarHeight / 2).toInt())
      rectFilledDrawn = true
    } else if (progress < max / 2) {
      rect.set((w / 2 - w / max * (max / 2 - p)).toInt(), (h / 2 - seekbarHeight / 2).toInt(), (w / 2).toInt(), (h / 2 + seekbarHeight / 2).toInt())
      rectFilledDrawn = true
    }

    // rectで塗る
    if (rectFilledDrawn) {
      rect.left += paddingLeft
      rect.right += paddingLeft
      paint.color = Color.WHITE
      canvas.drawRect(rect, paint)
    }

    super.onDraw(canvas)
  }
}
