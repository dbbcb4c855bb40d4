/*
 * Builds table cell layout params with the given height and zero width, so the weight decides each
 * cell's width.
 */
package jp.co.welvelix.growsnap.calendar

import android.widget.TableRow

class EventRowLayoutParamsBuilder(
    private val cellHeight: Int
) {
    fun invoke(): TableRow.LayoutParams {
        return TableRow.LayoutParams().apply {
            // 可変幅に設定
            width = 0
            height = cellHeight
        }
    }
}
