/*
 * An ImageView that is always exactly as tall as it is wide.
 */
package jp.co.welvelix.growsnap.component

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * 幅に合わせて高さを揃える正方形のImageView
 */
class SquareImageView : ImageView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passing the width spec for both axes makes the measured height follow the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
