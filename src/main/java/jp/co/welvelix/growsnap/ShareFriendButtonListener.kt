/*
 * Handles the share-to-friends button. It refuses type 2 with a dialog, logs an AppsFlyer event,
 * then fetches the share account list behind a progress indicator. A non-null list goes to the
 * fragment listener. A null response or null list shows a failure dialog instead.
 */
package jp.co.welvelix.growsnap

import android.content.DialogInterface
import android.view.View
import com.appsflyer.AppsFlyerLib
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.component.GlobalProgress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * フレンドへ共有ボタンリスナ
 * @param fragment GrowsnapDetailFragmentセット
 */
class ShareFriendButtonListener(private val fragment: GrowsnapDetailFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // With no context attached the click is ignored, since the dialogs and the progress view
        // both need one.
        val context = fragment.context ?: return

        // 「年賀状」の場合はフレンドシェアをさせない
        if (fragment.growsnapType == 2) {
            showDialog(context, msg = fragment.resources.getString(R.string.growsnap_detail_warn_nenga_share), positiveButtonLabel = fragment.resources.getString(R.string.child_edit_back_confirm_dialog_ok), positiveButtonListener = DialogInterface.OnClickListener { _, _ -> })
            return
        }

        // AppsFlyer
        AppsFlyerLib.getInstance().trackEvent(context, "tap_gs_detail_share_user", null)

        // プログレス表示
        val progress = GlobalProgress(context)
        // Shown before the coroutine starts and dismissed as soon as the request returns,
        // whichever branch follows.
        progress.show()

        GlobalScope.launch(Dispatchers.Main) {
            // The blocking API call runs on IO, and the block then resumes on Main, so the dialogs
            // and the listener callback run on the main thread.
            val growsnapShare = withContext(Dispatchers.IO) { Api.getGrowsnapShareAccountList(fragment.accountGrowsnapId) }
            progress.dismiss()

            val accountList = growsnapShare?.growsnapShareAccountList
            if (accountList != null) {
                // コールバック実行
                fragment.growsnapFragmentListener?.onShareFriend(fragment.accountGrowsnapId, accountList)
            } else {
                context.let { ctx -> showDialog(ctx, msg = ctx.getString(R.string.friend_share_dialog_open_failed_msg), positiveButtonLabel = ctx.getString(R.string.friend_share_dialog_open_failed_ok), positiveButtonListener = DialogInterface.OnClickListener { _, _ -> }) }
            }
        }
    }
}
