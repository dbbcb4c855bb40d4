/*
 * Shows a row of dot characters, one per page, built as HTML font tags with the selected page blue
 * and the rest light grey. Setting maxCount rebuilds the row with page 0 selected. selectedPage
 * then redraws it for a given index, and an index outside the range leaves every dot grey.
 */
package jp.co.welvelix.growsnap.component

import android.content.Context
import android.os.Build
import android.text.Html
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatTextView

class PageIndicator : AppCompatTextView {

    var maxCount: Int = 0
        set (value) {
            setIndicatorText(value)
            field = value
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private fun setIndicatorText(cnt: Int, target: Int = 0) {
        var text = ""
        for (i in 0 until cnt) {
            text += if (i == target) {
                " <font color=\"#007aff\">●</font> "
            } else {
                " <font color=\"#dddddd\">●</font> "
            }
        }

        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8F)
        // FROM_HTML_MODE_LEGACY needs API 24; older versions fall back to the single-argument
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            this.text = Html.fromHtml(text)
        }
    }

    fun selectedPage(num: Int) {
        setIndicatorText(maxCount, num)
    }
}
