/*
 * Approves a shared invitation key and shows the dialog that matches the server's answer. The key
 * extra is removed from the activity's intent first. The coroutine then suspends until
 * ApproveShareLambda resumes it with a ShareApproveReceiveModel or null, and the status picks one
 * of the Share*Action dialogs.
 */
package jp.co.welvelix.growsnap

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.ApproveShareLambda
import jp.co.welvelix.growsnap.api.model.ShareApproveReceiveModel

import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope

/**
 * 招待リンク(temp_id)の共有承認: 結果のstatusに応じたダイアログを表示する
 */
internal class ApproveShareBlock(
    private val activity: MainActivity,
    private val shareApproveKey: String
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // 同じリンクで再度承認しないよう、消費したIntentを削除する
        activity.intent.removeExtra("temp_id")
        // The API reports through the continuation. A null model gives a null status, which falls
        // to ShareFailedAction like any status not listed.
        val result = suspendCoroutine<ShareApproveReceiveModel?> { Api.execute(ApproveShareLambda(it, shareApproveKey)) }
        when (result?.status) {
            // Only the success and already-shared dialogs get the result; the other dialogs need
            // only the activity.
            ShareApproveReceiveModel.STATUS_SUCCESS -> ShareInformationAction(activity, result).show()
            ShareApproveReceiveModel.STATUS_DID_COMPLETE -> ShareHasBeenSharedAction(activity, result).show()
            ShareApproveReceiveModel.STATUS_EXPIRED -> ShareExpiredAction(activity).show()
            ShareApproveReceiveModel.STATUS_INVALID -> ShareInvalidAction(activity).show()
            ShareApproveReceiveModel.STATUS_SELF_URL -> ShareSelfUrlAction(activity).show()
            ShareApproveReceiveModel.STATUS_OVER_LIMIT -> ShareOverLimitAction(activity).show()
            ShareApproveReceiveModel.STATUS_OTHER_OVER_LIMIT -> ShareOtherOverLimitAction(activity).show()
            else -> ShareFailedAction(activity).show()
        }
    }
}
