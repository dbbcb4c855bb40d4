/*
 * Runs after a growsnap is saved and returns at once if the activity is already destroyed.
 * Otherwise it counts the stored growsnap rows for the current account and adds one. Then, through
 * launchUI, it shows the tutorial if initial coaching is unfinished, makes the bottom view and
 * back button clickable again, and shows a toast with that count.
 */
package jp.co.welvelix.growsnap

import android.widget.LinearLayout
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.utils.SharedPrefUtil
import jp.co.welvelix.growsnap.utils.appComponent

// GS保存完了後、GS数を取得して完了メッセージを表示
internal class GrowsnapCreatorActivityFinishCreatorTask(
    private val activity: GrowsnapCreatorActivity,
    private val growsnapCreatorResultBottomView: LinearLayout,
    private val creatorBackBotton: LinearLayout
) : Runnable {

    override fun run() {
        // activityが破棄されているか確認
        if (activity.isDestroyed) {
            // Returning here skips the database query and every UI step, so nothing touches a
            // destroyed activity.
            return
        }

        // GS数取得
        val res: Int = activity.appComponent().growsnapListDao().countGsData(GrowsnapApplication.instance.user.accountListId) + 1

        // UI更新
        launchUI(activity) {
            // 初回コーチ未完了ならチュートリアルを表示
            val accountListId = GrowsnapApplication.instance.getAccountListId()
            val isInitialCoachFinish = SharedPrefUtil(activity).getInitialCoachFinish(accountListId)
            if (!isInitialCoachFinish) {
                activity.onTutorialSaveGrowsnap()
            }

            // クリック可能に
            growsnapCreatorResultBottomView.isClickable = true
            creatorBackBotton.isClickable = true

            // リザルトメッセージの表示
            val message = activity.resources.getString(R.string.growsnap_creator_complete_growsnap, res.toString())
            activity.showCreateGSToast(message, activity)
        }
    }
}
