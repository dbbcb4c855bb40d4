/*
 * Shows the global progress, then asks the service to reload the notification list. When the
 * reload completes, InformationTabListener hides the progress and switches tabs.
 */
package jp.co.welvelix.growsnap

import jp.co.welvelix.growsnap.common.GrowsnapApplication

/**
 * お知らせタブを表示する
 */
fun showInformationTab(
    activity: MainActivity,
    notificationListIdStr: String,
    isNews: Boolean
) {
    // 通信中のProgress表示
    activity.showGlobalProgress(true)
    // The service is force-unwrapped below, so a null service throws.
    val growsnapService = GrowsnapApplication.getInstance().growsnapService
    // お知らせのデータを再取得する
    growsnapService!!.setNotificationList(InformationTabListener(activity, notificationListIdStr, isNews))
}
