/*
 * Turns the selected part around its own center while the rotate handle is dragged, and snaps the
 * angle onto right angles nearby. startEdit records the touch start, the starting angle and the
 * part's center twice: once in screen space, once in image space. updateEdit turns the change in
 * touch angle about the screen center into a new rotation. It then recomputes x and y so the
 * image-space center stays put, and a Mask's photo turns by the same amount.
 */
package jp.co.welvelix.growsnap.edit

import android.graphics.drawable.Drawable
import android.view.MotionEvent

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.component.SimpleMatrix

import kotlin.math.atan2

class RotateHandle(view: ControlView) : ControlHandle(view) {
  companion object {
    const val SNAP_NONE = -1
    const val SNAP_0 = 0
    const val SNAP_90 = 1
    const val SNAP_180 = 2
    const val SNAP_270 = 3
  }

  private var tempMatrix2 = SimpleMatrix()
  /**
   * Snap zone the drag started in. snap leaves the angle free while it stays in this zone, so a
   * part resting on a right angle can be turned off it.
   */
  private var snapped = SNAP_NONE

  private var startTouchX = 0f
  private var startTouchY = 0f
  private var startRotation = 0f
  private var startCenterX = 0f
  private var startCenterY = 0f
  private var centerX = 0f
  private var centerY = 0f
  private var startPhotoRotation = 0f

  private var stateSaved = false

  override fun isEnabled(parts: Parts) = parts !is Mask

  override fun getPosition(): Int
    = 3

  override fun getIconDrawable() = view.editingContext.context.getDrawable(R.drawable.ic_editor_handle_rotate)
      ?: throw NullPointerException()

  override fun startEdit(event: MotionEvent) {
    val parts = view.editingContext.selectedParts ?: return

    startTouchX = event.x
    startTouchY = event.y

    // 回転中心座標を求める
    tempMatrix.reset()
    tempMatrix.postScale(parts.scaleX.toFloat(), parts.scaleY.toFloat())
    tempMatrix.postRotate(parts.rotate.toFloat())
    tempMatrix.postTranslate(parts.x.toFloat(), parts.y.toFloat())
    // Screen-space center, because MotionEvent coordinates are screen coordinates and the touch
    // angle is measured around this point.
    tempMatrix.postConcat(view.editingContext.fittingMatrix)
    tempMatrix.postConcat(view.editingContext.panningMatrix)
    tempPoint[0] = (parts.width / 2.0).toFloat()
    tempPoint[1] = (parts.height / 2.0).toFloat()
    tempMatrix.mapPoints(tempPoint)
    centerX = tempPoint[0]
    centerY = tempPoint[1]
    startRotation = (parts.rotate / 180.0 * Math.PI).toFloat()

    if (parts is Mask && parts.photo != null) {
      startPhotoRotation = (parts.photo!!.rotate / 180.0 * Math.PI).toFloat()
    }

    // 画像座標系での回転中心を求める
    tempMatrix.reset()
    tempMatrix.postScale(parts.scaleX.toFloat(), parts.scaleY.toFloat())
    tempMatrix.postRotate(parts.rotate.toFloat())
    tempMatrix.postTranslate(parts.x.toFloat(), parts.y.toFloat())
    tempPoint[0] = (parts.width / 2.0).toFloat()
    tempPoint[1] = (parts.height / 2.0).toFloat()
    tempMatrix.mapPoints(tempPoint)
    startCenterX = tempPoint[0]
    startCenterY = tempPoint[1]

    snapped = snapped(startRotation)

    stateSaved = false
  }

  private fun snapped(r: Float): Int {
    val cos = Math.cos(r.toDouble()).toFloat()
    val sin = Math.sin(r.toDouble()).toFloat()

    // cos·sin equals sin(2r)/2, so this passes only within about 3.4° of a multiple of 90°. For
    // example, r = 0.05 rad gives about 0.050.
    if (Math.abs(cos * sin) > 0.06) return SNAP_NONE

    val rad = atan2(sin, cos)
    // atan2 returns ±π at 180°, so rint gives 2 or -2; -2 falls to else and also maps to SNAP_180.
    return when (Math.rint(rad / Math.PI * 2.0).toInt()) {
      0 -> SNAP_0
      1 -> SNAP_90
      2 -> SNAP_180
      -1 -> SNAP_270
      else -> SNAP_180
    }
  }

  private fun snap(r: Float): Float {
    return when (snapped(r)) {
      SNAP_NONE -> r
      snapped -> r
      SNAP_0 -> 0f
      SNAP_90 -> (Math.PI / 2.0).toFloat()
      SNAP_180 -> Math.PI.toFloat()
      SNAP_270 -> (Math.PI / 2.0 * 3.0).toFloat()
      else -> r
    }
  }

  override fun updateEdit(event: MotionEvent) {
    val parts = view.editingContext.selectedParts ?: return

    // Saving on the first move rather than in startEdit means a tap without movement records no
    // state.
    if (!stateSaved) {
      stateSaved = true
      view.editingContext.saveState()
    }

    // タッチ位置の角度変化から新しい回転角を求める
    var rdif = startRotation + atan2((centerY - event.y).toDouble(), (centerX - event.x).toDouble()).toFloat() -
        atan2((centerY - startTouchY).toDouble(), (centerX - startTouchX).toDouble()).toFloat()

    // 差分で新しいx,y,rotationを求める
    rdif = snap(rdif)
    tempMatrix2.identity()
    tempMatrix2.translate((parts.width / (-2.0)).toFloat(), (parts.height / (-2.0)).toFloat())
    tempMatrix2.scale(parts.scaleX.toFloat(), parts.scaleY.toFloat())
    tempMatrix2.rotate(rdif)
    // Composing the matrix around the image-space center keeps that center fixed, and the matrix's
    // x and y become the part's new position.
    tempMatrix2.translate(startCenterX, startCenterY)
    parts.x = tempMatrix2.x.toDouble()
    parts.y = tempMatrix2.y.toDouble()
    parts.rotate = rdif * 180.0 / Math.PI

    // 写真の回転も合わせて変更する
    if (parts is Mask && parts.photo != null) {
      // Adds the part's change in angle to the photo's starting angle, so both turn together.
      val photoRDif = startPhotoRotation + (rdif - startRotation)
      parts.photo!!.rotate = photoRDif * 180.0 / Math.PI
    }

    view.editingContext.redraw()
  }

  override fun endEdit(event: MotionEvent, hit: Boolean) {

  }
}
