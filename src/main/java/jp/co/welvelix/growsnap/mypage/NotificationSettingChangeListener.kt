/*
 * Callback that takes on/off strings for customer and news notifications. It reads the current
 * account's saved setting row, updates the flags it was given and writes the row back. Then, if
 * push notifications are off on the device, it asks the activity for its device-settings dialog.
 */
package jp.co.welvelix.growsnap.mypage

import android.webkit.WebView
import android.widget.ProgressBar

import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.db.model.NotificationSettingData
import jp.co.welvelix.growsnap.utils.appComponent

internal class NotificationSettingChangeListener (
        private val webView:WebView,
        private val activity: MyPageV2Activity,
        private val progressBar: ProgressBar): Function2<String?,String?,Unit> {
    override fun invoke(customerFlag: String?, newsFlag: String?) {
        // The account ID comes from the application instance, so the row updated is always the
        // current account's, never one chosen by the caller.
        var accountListId = GrowsnapApplication.instance.accountListId
        // 通知設定をDBに保存する
        val data: NotificationSettingData? = activity.appComponent().notificationSettingDao().select(accountListId)
        // With no saved row for this account nothing is stored; no new row is created.
        if (data != null) {
            // A null flag keeps the stored value; any string but "ON" turns it off.
            if (customerFlag != null) data.notificationCustomerFlg = customerFlag == "ON"
            if (newsFlag != null) data.notificationNewsFlg = newsFlag == "ON"
            // The row is written once after both flags are applied. For example, ("OFF", null)
            // turns customer notifications off and keeps news as stored.
            activity.appComponent().notificationSettingDao().insertOrUpdate(data)
        }

        // Runs even when nothing was saved.
        if (!activity.isEnabledDevicePushNotification()) {
            activity.showDeviceSettingCheckDialog()
        }
    }
}
