/*
 * Edit text that drops every character above code point 0xFFFF, the ones stored as surrogate
 * pairs, on each text change. It can also take an optional length limit from its maxLength
 * attribute. The shared FILTER rebuilds the accepted text and, when the input is styled, copies
 * spans onto the result. Releasing the back key before the IME handles it triggers
 * hideKeyboardCallback.
 */
package jp.co.welvelix.growsnap.component

import android.content.Context
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.util.AttributeSet
import android.view.KeyEvent

import androidx.appcompat.widget.AppCompatEditText

import jp.co.welvelix.growsnap.R

/**
 * 2バイト文字のみ入力可能なテキストフィールド
 */
class TwoByteOnlyEditText: AppCompatEditText {

    var hideKeyboardCallback: (() -> Unit)? = null

    companion object {
        val FILTER = InputFilter { source, start, end, _, _, _ ->
            val filtered = StringBuilder(end - start)

            // IMEから入力された文字のみをフィルタして取り出す
            var offset = start
            while (offset < end) {
                val codePoint = Character.codePointAt(source, offset)
                // Code points up to 0xFFFF fit in one UTF-16 char and are kept. Higher ones take a
                // surrogate pair and are skipped, and charCount moves the offset past both halves.
                if (codePoint <= 0xFFFF) {
                    // 1文字が4バイトに満たない場合のみ許可
                    filtered.append(codePoint.toChar())
                }
                offset += Character.charCount(codePoint)
            }

            // フィルターを適用した結果を返す
            val result = filtered.toString()

            // フィルター前に適用していたspans（EditableではなくSpannedのみ）を保持
            if (source is Spanned) {
                val s = SpannableString(result)
                // Copies spans from the source range start to start + result.length onto the
                // result at 0. For "a", then a surrogate pair, then "b", the result is "ab" and
                // spans come from source range 0 to 2.
                TextUtils.copySpansFrom(
                        source,
                        start,
                        end - (end - start - result.length),
                        null,
                        s,
                        0
                )
                s
            } else {
                result
            }
        }
    }

    /**
     * Without attributes no length limit is set, only FILTER.
     */
    constructor(context: Context) : super(context) {
        filters = arrayOf(FILTER)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TwoByteOnlyEditText, 0, 0)
        val maxLength = typedArray.getInt(R.styleable.TwoByteOnlyEditText_maxLength, -1)
        // Assigning filters replaces any filters set before. LengthFilter is listed first, so it
        // trims the input before FILTER sees it.
        filters = if (maxLength > 0) {
            arrayOf(InputFilter.LengthFilter(maxLength), FILTER)
        } else {
            arrayOf(FILTER)
        }
        typedArray.recycle()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TwoByteOnlyEditText, 0, 0)
        val maxLength = typedArray.getInt(R.styleable.TwoByteOnlyEditText_maxLength, -1)
        filters = if (maxLength > 0) {
            arrayOf(InputFilter.LengthFilter(maxLength), FILTER)
        } else {
            arrayOf(FILTER)
        }
        typedArray.recycle()
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the release of the back key fires the callback. The event then goes on to
        // dispatchKeyEvent in every case.
        if (event?.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            hideKeyboardCallback?.invoke()
        }
        return super.dispatchKeyEvent(event)
    }
}
