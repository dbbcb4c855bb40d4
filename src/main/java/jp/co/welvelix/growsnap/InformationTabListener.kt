/*
 * Callback that runs after the notification list reload finishes. On success it switches the
 * bottom navigation to the information tab and opens the given notification only if it still
 * exists.
 */
package jp.co.welvelix.growsnap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class InformationTabListener(private val activity: MainActivity,
                             private val notificationListIdStr: String,
                             private val isNews: Boolean) : (Boolean) -> Unit {
    override fun invoke(isSuccess: Boolean) {
        // Progress is hidden on both outcomes; a failed reload does nothing more.
        activity.showGlobalProgress(false)
        if (isSuccess) {
            // An ID that fails to parse, such as "abc", becomes Int.MIN_VALUE and is still passed
            // to existsNotification.
            val notificationListId = try {
                notificationListIdStr.toInt()
            } catch (e: Exception) {
                Int.MIN_VALUE
            }

            activity.editAccountGrowsnapId = null
            activity.mainBottomNavigationView.currentItem = 4 // お知らせタブへ切り替える
            // The existence check runs asynchronously, so the lines after this block run before
            // onClickInformation can be called.
            GlobalScope.launch(Dispatchers.Main) {
                val notitication = activity.existsNotification(isNews, notificationListId).await()
                if (notitication) {
                    activity.onClickInformation(isNews, notificationListId)
                }
            }
            activity.showFragmentName = "InformationFragment"

            // displayPage takes 1 for the news page, 0 otherwise.
            val isNewsPage = if(isNews) 1 else 0
            activity.mainSceneManager?.informationFragment?.displayPage = isNewsPage
        }
    }
}
