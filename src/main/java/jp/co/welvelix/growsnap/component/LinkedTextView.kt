/*
 * Makes regex matches inside a TextView clickable. setLinkedText builds a SpannableString where,
 * for each map entry, the first match of the key pattern becomes a ClickableSpan that passes the
 * key and value to onLinkedClickListener. It then sets LinkMovementMethod so that taps reach the
 * spans. The listener must be assigned before any link is tapped.
 */
package jp.co.welvelix.growsnap.component

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import java.util.regex.Pattern

class LinkedTextView : TextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){

    }

    lateinit var onLinkedClickListener: OnLinkedTextClickListener

    fun setLinkedText(value: String, map: Map<String, String>) {
        setText(createSpannableString(value, map))
        movementMethod  = LinkMovementMethod.getInstance();
    }

    private fun createSpannableString(
        message: String,
        linkRegexSet: Map<String, String>
    ): SpannableString {
        val spannableString = SpannableString(message)
        // Each key is compiled as a regex, and only its first match is linked: the key "terms" in
        // "see terms and terms" links only characters 4 to 9.
        for ((k, v) in linkRegexSet) {
            val p = Pattern.compile(k)
            val m = p.matcher(message)
            var start = 0
            var end = 0
            if (m.find()) {
                start = m.start()
                end = m.end()
            }
            spannableString.setSpan(
                object : ClickableSpan() {
                    override fun onClick(textView: View) {
                        onLinkedClickListener.onClick(k, v)
                    }
                },
                start,
                end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        return spannableString
    }

    interface OnLinkedTextClickListener {
        fun onClick(key: String, link: String)
    }
}
