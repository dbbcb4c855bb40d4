/*
 * Loads a received thumbnail file into a day cell sized to one third of the screen width, then
 * clips it to a rounded outline; a null file leaves the view untouched.
 */
package jp.co.welvelix.growsnap

import android.widget.ImageView

import java.io.File

import kotlin.math.ceil

import jp.co.welvelix.growsnap.component.RoundViewOutlineProvider
import jp.co.welvelix.growsnap.utils.getRequestOptions
import jp.co.welvelix.growsnap.utils.loadOnContext

internal class DayThumbnailCallback(
    private val holder: GrowsnapFragment.GrowsnapMonthRecyclerViewAdapter.GrowsnapDayRecyclerViewAdapter.ViewHolder,
    private val imageView: ImageView
): (File?) -> Unit {
    override fun invoke(file: File?) {
        file?.let {
            val context = holder.growsnapListMonthItemImageView.context
            val options = getRequestOptions()

            // Width of one of three columns, minus the side and item margins
            val size = context.resources.run {
                ((displayMetrics.widthPixels - 56 * displayMetrics.density) / 3 - 8 * displayMetrics.density).toDouble()
            }
            // The height is a fixed multiple of the width, rounded up: at 1080 px and density 3,
            // size is (1080 - 168) / 3 - 24 = 280, so the height is ceil(391.65) = 392.
            val height = ceil(size * 1.3987421383).toInt()
            imageView.loadOnContext(context, file, options, ceil(size).toFloat().toInt(), height)

            imageView.outlineProvider = RoundViewOutlineProvider()
            imageView.clipToOutline = true
        }
    }
}
