/*
 * Provides a flip handle, offered only for `Stamp` parts. It ignores drag movement and, when the
 * gesture is released on the handle, flips the selected part through the editing context.
 */
package jp.co.welvelix.growsnap.edit

import android.view.MotionEvent

import jp.co.welvelix.growsnap.R

class FlipHandle(view: ControlView) : ControlHandle(view) {
    override fun isEnabled(parts: Parts) = parts is Stamp

    override fun getIconDrawable() =
            view.editingContext.context.getDrawable(R.drawable.ic_editor_handle_flip)!!

    override fun getPosition() = 2

    override fun startEdit(event: MotionEvent) {
    }

    override fun updateEdit(event: MotionEvent) {
    }

    override fun endEdit(event: MotionEvent, hit: Boolean) {
        if (!hit) {
            return
        }

        view.editingContext.flipSelectedParts()
    }
}
