/*
 * Resizes the selected part from a drag on its scale handle while keeping its center fixed.
 * startEdit records the starting scale, position, rotation and touch point in image coordinates.
 * updateEdit projects the drag onto the part's rotated axes and turns it into scale factors
 * relative to the start. It then clamps those factors, optionally makes them equal, and shifts x
 * and y by half the change in size.
 */
package jp.co.welvelix.growsnap.edit

import android.graphics.drawable.Drawable
import android.view.MotionEvent

import jp.co.welvelix.growsnap.R

import kotlin.math.max
import kotlin.math.min

class ScaleHandle(view: ControlView) : ControlHandle(view) {
  private var maintainAspectRatio = true

  private var startRotation = 0f
  private var startScaleX = 0f
  private var startScaleY = 0f
  private var startWidth = 0f
  private var startHeight = 0f
  private var startX = 0f
  private var startY = 0f
  private var startTouchX = 0f
  private var startTouchY = 0f

  private var minScaleX = 0f
  private var maxScaleX = 0f
  private var minScaleY = 0f
  private var maxScaleY = 0f

  private var rcos = 0f
  private var rsin = 0f

  private var stateSaved = false

  override fun isEnabled(parts: Parts) = true

  override fun getPosition(): Int
    = 1

  override fun getIconDrawable() = view.editingContext.context.getDrawable(R.drawable.ic_editor_handle_scale)
      ?: throw NullPointerException()

  override fun startEdit(event: MotionEvent) {
    val parts = view.editingContext.selectedParts ?: return

    startRotation = (parts.rotate / 180.0 * Math.PI).toFloat()
    startScaleX = parts.scaleX.toFloat()
    startScaleY = parts.scaleY.toFloat()
    startX = parts.x.toFloat()
    startY = parts.y.toFloat()

    view.editingContext.screenCoordinatesToImageCoordinates(event.x, event.y, tempPoint)
    startTouchX = tempPoint[0]
    startTouchY = tempPoint[1]

    rcos = Math.cos(startRotation.toDouble()).toFloat()
    rsin = Math.sin(startRotation.toDouble()).toFloat()

    startWidth = parts.width.toFloat() * startScaleX
    startHeight = parts.height.toFloat() * startScaleY

    // Only stamps may drop the aspect ratio, and only when editingContext.maintainAspectRatio is
    // false.
    maintainAspectRatio = parts !is Stamp || view.editingContext.maintainAspectRatio

    computeScaleConstraint(parts)

    stateSaved = false
  }

  private fun computeScaleConstraint(parts: Parts) {
    // Bounds always include 0.5..4 and widen to cover the initial scales; initial scales of 0.3
    // and 6 give 0.3..6.
    minScaleX = min(0.5f, min(parts.initialScaleX, parts.initialScaleY).toFloat())
    minScaleY = minScaleX
    maxScaleX = max(4.0f, max(parts.initialScaleX, parts.initialScaleY).toFloat())
    maxScaleY = maxScaleX
  }

  override fun updateEdit(event: MotionEvent) {
    val parts = view.editingContext.selectedParts ?: return

    if (!stateSaved) {
      stateSaved = true
      view.editingContext.saveState()
    }

    view.editingContext.screenCoordinatesToImageCoordinates(event.x, event.y, tempPoint)

    // 現在のタッチ座標と開始タッチ座標とで差分を求める
    val difx = tempPoint[0] - startTouchX
    val dify = tempPoint[1] - startTouchY

    // 0度で比較するスケールX,YからスケールXとスケールYを求める
    var scaleX = (startWidth + (difx * rcos + dify * rsin) * 2f) / startWidth
    var scaleY = (startHeight + (difx * -rsin + dify * rcos) * -1f * 2f) / startHeight

    // スケールに制限をかける
    if (minScaleX > startScaleX * scaleX) scaleX = minScaleX / startScaleX
    if (minScaleY > startScaleY * scaleY) scaleY = minScaleY / startScaleY
    if (maxScaleX < startScaleX * scaleX) scaleX = maxScaleX / startScaleX
    if (maxScaleY < startScaleY * scaleY) scaleY = maxScaleY / startScaleY

    // 縦横比維持なら表示サイズが大きくなる方に合わせる
    if (maintainAspectRatio) {
      scaleX = max(scaleX, scaleY)
      scaleY = scaleX
    }

    // 回転を考慮して新しいx,yを求める
    val dx1 = (startWidth * scaleX - startWidth) / 2f
    val dy1 = (startHeight * scaleY - startHeight) / 2f
    val sx1 = startX - (dx1 * rcos - dy1 * rsin)
    val sy1 = startY - (dx1 * rsin + dy1 * rcos)

    parts.x = sx1.toDouble()
    parts.y = sy1.toDouble()
    parts.scaleX = (startScaleX * scaleX).toDouble()
    parts.scaleY = (startScaleY * scaleY).toDouble()

    view.editingContext.redraw()
  }

  override fun endEdit(event: MotionEvent, hit: Boolean) {

  }
}
