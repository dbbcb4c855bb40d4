/*
 * Builds a share message for a temporary account link and passes it to a share chooser. When both
 * a tempId and an expirationDate are given, they are used directly. Otherwise
 * Api.makeAccountShareTemp creates a new temp, and its expiration timestamp is reformatted for
 * display. If that request returns null, a toast is shown and nothing is shared. Both branches
 * join the same seven string resources in the same order, and steps 1 and 2 each embed the link
 * built from makeShareTempUrl.
 */
package jp.co.welvelix.growsnap.mypage

import android.widget.Toast

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.startChooserForMakeShareTemp

/**
 * The request is skipped only when both arguments are non-null. If just one is null, the function
 * behaves as if both were null and requests a new temp.
 */
suspend fun makeShareTempChooser(activity: MyPageV2Activity, tempId: String?, expirationDate: String?) {
    // The current user's name fills the greeting line in both branches.
    val username = GrowsnapApplication.getInstance().user.name
    var message = ""
    if (tempId != null && expirationDate != null) {
        message += activity.getString(R.string.account_make_share_temp_message, username)
        message += activity.getString(R.string.account_make_share_temp_message_title)
        message += activity.getString(R.string.account_make_share_temp_message_step1, activity.getString(R.string.makeShareTempUrl, tempId))
        message += activity.getString(R.string.account_make_share_temp_message_step2, activity.getString(R.string.makeShareTempUrl, tempId))
        message += activity.getString(R.string.account_make_share_temp_message_step3)
        message += activity.getString(R.string.account_make_share_temp_message_expiration_date, expirationDate)
        message += activity.getString(R.string.account_make_share_temp_message_version, "2.1.0", "2.1.0")
    } else {
        // The returned model supplies both the tempId used in the link and the raw expirationDate
        // that is parsed below.
        val model = Api.makeAccountShareTemp()
        if (model == null) {
            Toast.makeText(activity, R.string.mypage_make_share_temp_ng_msg, Toast.LENGTH_SHORT).show()
            // Returning here means the chooser is never opened after a failed request.
            return
        }
        var expDate = ""
        try {
            // The quoted 'Z' is matched as plain text, so the parser is set to UTC and the
            // result is formatted in the default time zone.
            val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.JAPAN).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(model.expirationDate)
            // The output format has no year or seconds and gives only month/day and hour:minute.
            expDate = SimpleDateFormat("MM/dd HH:mm", Locale.JAPAN).format(date)
        } catch (e: Exception) {
            // an unparsable date leaves the expiration text empty
        }
        message += activity.getString(R.string.account_make_share_temp_message, username)
        message += activity.getString(R.string.account_make_share_temp_message_title)
        message += activity.getString(R.string.account_make_share_temp_message_step1, activity.getString(R.string.makeShareTempUrl, model.tempId))
        message += activity.getString(R.string.account_make_share_temp_message_step2, activity.getString(R.string.makeShareTempUrl, model.tempId))
        message += activity.getString(R.string.account_make_share_temp_message_step3)
        // This branch uses the reformatted expDate, while the other branch inserts the caller's
        // expirationDate unchanged.
        message += activity.getString(R.string.account_make_share_temp_message_expiration_date, expDate)
        message += activity.getString(R.string.account_make_share_temp_message_version, "2.1.0", "2.1.0")
    }
    // The failure toast appears only when the chooser reports false.
    startChooserForMakeShareTemp(activity, message, { sent ->
        if (sent == false) {
            Toast.makeText(activity, R.string.mypage_make_share_temp_ng_msg, Toast.LENGTH_SHORT).show()
        }
    })
}
