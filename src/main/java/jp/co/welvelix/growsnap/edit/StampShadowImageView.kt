/*
 * Shows a stamp's thumbnail at reduced opacity in a square cell. The thumbnail is looked up in the
 * editing template by its key, and a null stamp or a missing image leaves the view empty.
 */
package jp.co.welvelix.growsnap.edit

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import jp.co.welvelix.growsnap.api.model.StampModel

/**
 * スタンプ一覧でスタンプの下に薄く残る影。ドラッグで持ち上げても元の場所が分かる
 */
class StampShadowImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {

    fun init(editingContext: EditingContext, stampModel: StampModel?) {
        setImageBitmap(stampModel?.let { editingContext.template.getImage(it.thumbnail)?.bitmap })
        // imageAlpha runs from 0 to 255, so 80 draws the image faint.
        imageAlpha = 80
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The measured width is used as the height as well, so the view is always square whatever
        // height the parent offers.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
