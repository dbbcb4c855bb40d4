/*
 * Draws an image button that fades when pressed or disabled and tints its image with one fixed
 * color according to its selected state. onTouchEvent queues a redraw on every touch, and onDraw
 * stacks translucent and tint layers on the canvas, lets the image draw into them, then pops back
 * to the save count taken on entry.
 */
package jp.co.welvelix.growsnap.edit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatImageView

/** イメージ用のボタン
 * 押したときの処理は View#setOnClickListener などで行う。
 */
class ImageButtonView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Posting defers the invalidate until after super.onTouchEvent has updated isPressed, so
        // the redraw sees the new pressed state.
        handler.post {
            invalidate()
        }
        return super.onTouchEvent(event)
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas==null) return
        val count = canvas.saveCount
        var opacity = 255f //opacity:不透明度
        if (isPressed) {
            //90%を乗じて押下時の半透明処理
            opacity *= .9f
            canvas.saveLayerAlpha(
                0f,
                0f,
                this.measuredWidth.toFloat(),
                this.measuredHeight.toFloat(),
                200
            )
        }
        if (!isEnabled) {
            //50%を乗じて非活性時の半透明処理
            opacity *= .50f
        }
        // The factors multiply: pressed and disabled gives 255 × 0.9 × 0.5 = 114.75, passed as
        // 114, inside the extra 200-alpha pressed layer.
        canvas.saveLayerAlpha(
            0f,
            0f,
            this.measuredWidth.toFloat(),
            this.measuredHeight.toFloat(),
            opacity.toInt()
        )
        // The button is identified by its resource entry name, so the view's id must be a resource
        // id.
        val name = resources.getResourceEntryName(id)
        if (name == "editorMaintainAspectRatio") {
            //「縦横比を維持」の場合は非選択時に色を付ける（他のボタンと逆の処理）
            if (!isSelected) {
                val paint = Paint()
                paint.colorFilter =
                    PorterDuffColorFilter(0xff007aff.toInt(), PorterDuff.Mode.SRC_IN)
                val w = this.measuredWidth.toFloat()
                val h = this.measuredHeight.toFloat()
                // SRC_IN keeps the alpha of everything drawn into this layer and replaces its
                // color with the tint.
                canvas.saveLayer(0f, 0f, w, h, paint)
            }
        } else {
            //選択中は色を付ける
            if (isSelected) {
                val paint = Paint()
                paint.colorFilter =
                    PorterDuffColorFilter(0xff007aff.toInt(), PorterDuff.Mode.SRC_IN)
                val w = this.measuredWidth.toFloat()
                val h = this.measuredHeight.toFloat()
                canvas.saveLayer(0f, 0f, w, h, paint)
            }
        }
        super.onDraw(canvas)
        if (count != 0) {
            canvas.restoreToCount(count)
        }
    }
}
