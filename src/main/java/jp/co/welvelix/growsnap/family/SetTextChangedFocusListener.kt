/*
 * Focus listener that fills in the romanized family name once the family-name field loses focus.
 * It acts only when the romanized field is empty: it shows a progress indicator and posts the
 * family name to a conversion URL on a background task. The task's callback hides the indicator,
 * then writes the result into the field, or only logs when the result is null.
 */
package jp.co.welvelix.growsnap.family

import android.text.TextUtils
import android.view.View
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.ConvertRomanAsyncTask
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.WebViewRequest
import jp.co.welvelix.growsnap.common.asyncTaskThreadPool
import jp.co.welvelix.growsnap.component.EllipsisEditTextView

class SetTextChangedFocusListener(private val activity: FamilyEditV2Activity) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {

        if (hasFocus) {
            return
        }

        // It never overwrites a romanized name the user has already entered.
        val lastNameRoma = activity.findViewById<EllipsisEditTextView>(R.id.editFamilyNameRoma).text
        if (!TextUtils.isEmpty(lastNameRoma)) {
            return
        }

        val lastName = activity.findViewById<EllipsisEditTextView>(R.id.editFamilyName).text
        activity.showGlobalProgress(true)
        ConvertRomanAsyncTask { s ->

            activity.showGlobalProgress(false)

            if (s == null) {
                // エラーの場合
                Log.log("connection error")
                return@ConvertRomanAsyncTask
            }

            activity.findViewById<EllipsisEditTextView>(R.id.editFamilyNameRoma).setText(s)
        }.executeOnExecutor(asyncTaskThreadPool, "POST", WebViewRequest(activity).convertRomanURL, lastName)


    }
}
