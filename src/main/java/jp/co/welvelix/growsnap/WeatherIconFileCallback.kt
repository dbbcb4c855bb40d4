/*
 * Loads the weather icon file into the detail screen's weather ImageView. It first reads only the
 * image bounds, then decodes with a sample size based on the view's height.
 */
package jp.co.welvelix.growsnap

import android.graphics.BitmapFactory
import android.widget.ImageView
import java.io.File
import jp.co.welvelix.growsnap.utils.launchUI

class WeatherIconFileCallback(private val fragment: GrowsnapDetailFragment) : (File?) -> Unit {
    override fun invoke(file: File?) {
        if (file == null) return
        val path = file.path
        // 画像サイズのみ取得
        val options = BitmapFactory.Options().also { o -> o.inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)

        // Downscaling happens only when the image is taller than the view. For example, outHeight
        // 300 over a view height of 100 gives inSampleSize 3.
        if ((options.outHeight) > fragment.requireView().findViewById<ImageView>(R.id.growsnapDetailWeather).height) {
            options.inSampleSize = options.outHeight / fragment.requireView().findViewById<ImageView>(R.id.growsnapDetailWeather).height.coerceAtLeast(1)
        }

        options.inJustDecodeBounds = false
        fragment.launchUI {
            fragment.requireView().findViewById<ImageView>(R.id.growsnapDetailWeather)?.setImageBitmap(
                BitmapFactory.decodeFile(path, options)
            )
        }
    }
}
