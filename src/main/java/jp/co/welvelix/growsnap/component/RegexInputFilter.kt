/*
 * Accepts an edit only when the whole source sequence matches the pattern. It returns an empty
 * string to reject the edit or null to keep it unchanged, so with pattern [0-9]* pasting "12a" is
 * dropped entirely.
 */
package jp.co.welvelix.growsnap.component

import android.text.InputFilter
import android.text.Spanned

import java.util.regex.Pattern

class RegexInputFilter(patternString: String) : InputFilter{
    private val pattern = Pattern.compile(patternString)

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val matcher = pattern.matcher(source)
        if (!matcher.matches()) return ""
        return null
    }

}
