/*
 * A FrameLayout inflates the child thumbnail layout into itself from either constructor and
 * exposes its image and text views; setWillNotDraw(false) lets this view group's onDraw run.
 */
package jp.co.welvelix.growsnap.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import jp.co.welvelix.growsnap.R

class GsEditChildThumbView : FrameLayout {
    constructor(context: Context) : super(context) {
        setView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setView()
    }

    private fun setView() {
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.gs_edit_child_thumb_view, this)

        setWillNotDraw(false)
    }

    /**
     * Each read looks the view up again with findViewById instead of caching it.
     */
    val imageView: RoundRectImageView
        get() = findViewById(R.id.gsEditChildThumbImage)

    val textView: TextView
        get() = findViewById(R.id.gsEditChildThumbText)
}
