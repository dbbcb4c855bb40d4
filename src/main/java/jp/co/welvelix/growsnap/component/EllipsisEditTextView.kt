/*
 * Presents one editable value as two children of one inflated layout: a TextView that can
 * ellipsize while idle, and an EditText shown only while editing. When the TextView gains focus
 * they swap, focus moves to the EditText and the keyboard is requested. When the EditText loses
 * focus they swap back and the typed text is copied into the TextView. In the attribute
 * constructor getAttribute must fill the attr fields before setView reads them; the one-argument
 * constructor skips it, so the defaults apply.
 */
package jp.co.welvelix.growsnap.component

import android.content.Context
import android.content.res.TypedArray
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.getIndexList

class EllipsisEditTextView: LinearLayout {
    /**
     * Filled by getAttribute and read once by setView; for the nullable size, color, length and
     * input-type fields, null leaves the child views' own values.
     */
    private var attrTextSize: Int? = null
    private var attrTextColor: Int? = null
    private var attrMaxLines: Int = 1
    private var attrLines: Int = 1
    private var attrEllipsize: Int = 0
    private var attrSingleLine: Boolean = true
    private var attrHint: String? = null
    private var attrMaxLength: Int? = null
    private var attrInputType: Int? = null
    private var attrHasFrame: Boolean = false

    private lateinit var plainText: TextView
    private lateinit var editText: EditText

    constructor(context: Context): super(context) {
        setView(context)
    }
    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.EllipsisEditTextView, 0, 0)
        getAttribute(ta)
        setView(context)
    }

    /**
     * Reads from the EditText, which holds the current value; the setter is renamed for the JVM
     * because a generated setText(String) would clash with the function below.
     */
    var text: String
        get() = this.editText.text.toString()
        @JvmName("assignText") set(value) = setText(value)

    /**
     * Writes both children so the idle TextView matches at once, and fires any watchers added
     * through addTextChangedListener.
     */
    fun setText(text: String) {
        this.plainText.text = text
        this.editText.setText(text)
    }

    private fun getAttribute(attrs: TypedArray) {
        for (attr in attrs.getIndexList()) {
            when (attr) {
                R.styleable.EllipsisEditTextView_android_textSize -> {
                    // Already converted to pixels, which is why setView applies it with
                    // COMPLEX_UNIT_PX.
                    this.attrTextSize = attrs.getDimensionPixelSize(attr, 0)
                }
                R.styleable.EllipsisEditTextView_android_textColor -> {
                    this.attrTextColor = attrs.getInt(attr, -1)
                }
                R.styleable.EllipsisEditTextView_android_ellipsize -> {
                    // shift the attribute value so it matches TextUtils.TruncateAt ordinals
                    this.attrEllipsize = attrs.getInt(attr, 0) - 1
                }
                R.styleable.EllipsisEditTextView_android_hint -> {
                    this.attrHint = attrs.getString(attr)
                }
                R.styleable.EllipsisEditTextView_android_maxLines -> {
                    this.attrMaxLines = attrs.getInt(attr, -1)
                }
                R.styleable.EllipsisEditTextView_android_lines -> {
                    this.attrLines = attrs.getInt(attr, -1)
                }
                R.styleable.EllipsisEditTextView_android_singleLine -> {
                    this.attrSingleLine = attrs.getBoolean(attr, true)
                }
                R.styleable.EllipsisEditTextView_android_maxLength -> {
                    this.attrMaxLength = attrs.getInt(attr, -1)
                }
                R.styleable.EllipsisEditTextView_android_inputType -> {
                    this.attrInputType = attrs.getInt(attr, -1)
                }
                R.styleable.EllipsisEditTextView_hasFrame -> {
                    this.attrHasFrame = attrs.getBoolean(attr, false)
                }
                else -> {
                    // Unmatched indices are only logged, so a styleable entry without a branch
                    // here is ignored.
                    Log.log("undefined attribute index: $attr")
                }
            }
        }
    }

    private fun setView(context: Context) {
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.ellipsis_edit_text_view, this)
        this.editText = layout.findViewById<EditText>(R.id.ellipsisEditText)
        this.plainText = layout.findViewById<TextView>(R.id.ellipsisPlainText)

        attrInputType?.let { this.editText.inputType = it }
        this.editText.hint = attrHint
        this.plainText.hint = attrHint
        // Replaces the EditText's filters with the length cap plus TwoByteOnlyEditText.FILTER;
        // without maxLength neither is installed.
        attrMaxLength?.let {
            this.editText.filters = arrayOf(
                InputFilter.LengthFilter(it),
                TwoByteOnlyEditText.FILTER
            )
        }
        try {
            // An index outside the enum, such as -1, throws and the catch falls back to END; with
            // no ellipsize attribute the index stays 0 and picks START, the first constant.
            this.plainText.ellipsize = TextUtils.TruncateAt.values()[this.attrEllipsize]
        } catch (e: Exception) {
            this.plainText.ellipsize = TextUtils.TruncateAt.valueOf("END")
        }
        if (this.attrMaxLines >= 0) {
            this.plainText.maxLines = attrMaxLines
            this.editText.maxLines = attrMaxLines
        }
        if (this.attrLines >= 0) {
            this.plainText.setLines(attrLines)
            this.editText.setLines(attrLines)
        }
        // Runs after the line counts, and setSingleLine also adjusts line limits, so this flag
        // decides the final line behaviour of both children.
        this.plainText.setSingleLine(attrSingleLine)
        this.editText.setSingleLine(attrSingleLine)
        attrTextColor?.let {
            this.plainText.setTextColor(it)
            this.editText.setTextColor(it)
        }
        attrTextSize?.let {
            this.plainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat())
            this.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat())
        }

        setPlainTextClickHandler()
        setEditTextClickHandler()
    }

    private fun setPlainTextClickHandler() {
        this.plainText.onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    this@EllipsisEditTextView.plainText.visibility = GONE
                    // The EditText must be visible before requestFocus, since a GONE view cannot
                    // take focus.
                    this@EllipsisEditTextView.editText.visibility = VISIBLE
                    this@EllipsisEditTextView.editText.requestFocus()
                    val inputMethodManager = getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.showSoftInput(this@EllipsisEditTextView.editText, InputMethodManager.SHOW_IMPLICIT)

                }
            }
        }
    }

    private fun setEditTextClickHandler() {
        this.editText.onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    this@EllipsisEditTextView.plainText.visibility = VISIBLE
                    this@EllipsisEditTextView.editText.visibility = GONE
                    // The TextView catches up with typed text only here or through setText, so it
                    // lags while editing.
                    this@EllipsisEditTextView.plainText.text = this@EllipsisEditTextView.editText.text
                }
            }
        }
    }

    fun addTextChangedListener(listener: TextWatcher) {
        this.editText.addTextChangedListener(listener)
    }

    /**
     * Replaces the listener from setEditTextClickHandler, so afterwards losing focus no longer
     * swaps back or copies the text.
     */
    fun setEditTextOnFocusChangeListener(listener: OnFocusChangeListener) {
        this.editText.onFocusChangeListener = listener
    }

    fun toTransparent() {
        // Zeroes each child's background alpha instead of removing the drawable, which stays
        // attached.
        this.editText.background.setAlpha(0)
        this.plainText.background.setAlpha(0)
    }

    /**
     * Overwrites the whole filter array, including the filters installed from maxLength.
     */
    fun setInputFilter(inputFilters: Array<InputFilter>) {
        this.editText.filters = inputFilters
    }
}
