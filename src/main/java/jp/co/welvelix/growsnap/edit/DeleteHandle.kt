/*
 * Provides a delete handle, offered for text stamps, stamps and free text parts. It tracks no drag
 * movement; if the gesture ends on the handle, the selected part is deleted through the editing
 * context.
 */
package jp.co.welvelix.growsnap.edit

import android.view.MotionEvent

import jp.co.welvelix.growsnap.R

class DeleteHandle(view: ControlView) : ControlHandle(view) {
    override fun isEnabled(parts: Parts) =
            parts is TextStamp || parts is Stamp || (parts is Text && parts.free)

    override fun getIconDrawable() =
            view.editingContext.context.getDrawable(R.drawable.ic_editor_handle_delete)!!

    override fun getPosition() = 0

    override fun startEdit(event: MotionEvent) {
    }

    override fun updateEdit(event: MotionEvent) {
    }

    override fun endEdit(event: MotionEvent, hit: Boolean) {
        if (!hit) {
            return
        }

        view.editingContext.deleteSelectedParts()
    }
}
