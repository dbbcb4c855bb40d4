/*
 * ViewPager transformer that scales and fades each page by its distance from a resting offset; the
 * setters return the transformer for chaining.
 */
package jp.co.welvelix.growsnap.component

import android.view.View

import androidx.viewpager.widget.ViewPager

class CommonPageTransformer(private val viewPager: ViewPager): ViewPager.PageTransformer {
    private var offset = -1f
    private var minAlpha = 1f
    private var minScale = 1f

    fun setMinAlpha(alpha: Float) : CommonPageTransformer {
        minAlpha = alpha
        return this
    }

    fun setMinScale(scale: Float) : CommonPageTransformer {
        minScale = scale
        return this
    }


    override fun transformPage(page: View, position: Float) {
        val pageWidth = page.width.toFloat()
        if (offset == -1f)
            // Worked out once, on the first call (-1 marks it unset): start padding 100 and page
            // width 800 give 0.125, so a page at position 0.125 is full size and one at 1.125
            // drops to minScale.
            offset = viewPager.paddingStart.toFloat() / pageWidth

        // Pages whose rounded position lies outside -1..1 keep their previous transform.
        if (Math.round(position) in -1..1) {
            page.visibility = View.VISIBLE
            val scale = Math.max(minScale, 1 - Math.abs(position - offset))
            page.alpha = Math.max(minAlpha, 1 - Math.abs(position - offset))
            page.scaleX = scale
            page.scaleY = scale
        }
    }
}
