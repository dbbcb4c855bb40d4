/*
 * Image view that draws bitmaps with rounded corners. The radius is 15 dp unless the customRadius
 * attribute sets one. Each constructor fixes the radius in pixels before any bitmap is set.
 * setImageBitmap then wraps each non-null bitmap in a rounded drawable with that radius.
 */
package jp.co.welvelix.growsnap

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

open class GrowsnapRoundRectImageView : AppCompatImageView {
    constructor(context: Context) : super(context) {
        // 15 dp is converted to pixels by the screen density, e.g. 15 × 2.0 gives a radius of 30
        // px.
        customRadius = 15 * resources.displayMetrics.density
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        customRadius = 15 * resources.displayMetrics.density
        val typedArray = context.obtainStyledAttributes(attrs,R.styleable.GrowsnapRoundRectImageView, 0,0
        )
        // customRadius is the styleable's only attribute. When it is absent, the 15 dp default
        // stays.
        customRadius = typedArray.getDimension(R.styleable.GrowsnapRoundRectImageView_customRadius, 15 * resources.displayMetrics.density)
        typedArray.recycle()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        customRadius = 15 * resources.displayMetrics.density
        // defStyle is passed as the default style attribute, so a theme style can also supply
        // customRadius.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.GrowsnapRoundRectImageView, defStyle,0
        )
        customRadius = typedArray.getDimension(R.styleable.GrowsnapRoundRectImageView_customRadius, 15 * resources.displayMetrics.density)
        typedArray.recycle()
    }

    /**
     * This initializer runs before each constructor body, and the body then overwrites the value.
     */
    private var customRadius = 0f

    override fun setImageBitmap(bm: Bitmap?) {
        // A null bitmap goes straight to the superclass because there is nothing to round, so the
        // image is cleared.
        if (bm == null) {
            super.setImageBitmap(bm)
        } else {
            val bitmapDrawable = RoundedBitmapDrawableFactory.create(resources, bm)
            // The corner radius is in pixels, which matches how customRadius was computed.
            bitmapDrawable.cornerRadius = customRadius
            setImageDrawable(bitmapDrawable)
        }
    }
}
