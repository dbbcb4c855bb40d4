/*
 * Turns an edit request from the my-page web view into the matching native editor screen. The type
 * picks the user, family or tag editor. The id string is parsed to an Int, with -1 used when it is
 * null or not numeric. Each editor is started for a result with its own request code.
 */
package jp.co.welvelix.growsnap.mypage

import android.content.Intent
import android.webkit.WebView
import android.widget.ProgressBar

import com.appsflyer.AppsFlyerLib

import jp.co.welvelix.growsnap.family.FamilyEditV2Activity
import jp.co.welvelix.growsnap.tag.TagEditActivity
import jp.co.welvelix.growsnap.user.UserEditV2Activity

internal class MyPageEditLauncher(val webView: WebView, val activity: MyPageV2Activity, val progressBar: ProgressBar) : (Int, String?) -> Unit {
    override fun invoke(type: Int, accountTagId: String?) {
        // A type that matches none of the three constants is ignored, and no screen opens.
        when(type) {
            MyPageV2Activity.CustomWebViewClient.EDIT_TYPE_USER -> {
                val intent = Intent(activity, UserEditV2Activity::class.java)
                // The user editor reads the id under "accountId", while the family and tag editors
                // read "accountTagId". For example, "12" becomes 12 and "abc" becomes -1.
                intent.putExtra("accountId", accountTagId?.toIntOrNull() ?: -1)
                // The request codes REQUEST_USER_SETTING, REQUEST_FAMILY_SETTING and
                // REQUEST_TAG_SETTING let the result handler tell the editors apart.
                activity.startActivityForResult(intent, MyPageV2Activity.REQUEST_USER_SETTING)
            }
            MyPageV2Activity.CustomWebViewClient.EDIT_TYPE_FAMILY -> {
                val intent = Intent(activity, FamilyEditV2Activity::class.java)
                intent.putExtra("accountTagId", accountTagId?.toIntOrNull() ?: -1)
                activity.startActivityForResult(intent, MyPageV2Activity.REQUEST_FAMILY_SETTING)
            }
            MyPageV2Activity.CustomWebViewClient.EDIT_TYPE_TAG -> {
                // Any negative id, including the -1 given for missing or unparsable input, records
                // the tap_mypage_tags_add event before the editor opens.
                if ((accountTagId?.toIntOrNull() ?: -1) < 0) {
                    val appsFlyer = AppsFlyerLib.getInstance()
                    appsFlyer.trackEvent(activity,"tap_mypage_tags_add", null)
                }
                val intent = Intent(activity, TagEditActivity::class.java)
                intent.putExtra("accountTagId", accountTagId?.toIntOrNull() ?: -1)
                activity.startActivityForResult(intent, MyPageV2Activity.REQUEST_TAG_SETTING)
            }
        }
    }

}
