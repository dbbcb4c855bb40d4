/*
 * Coroutine body that AccountShareListener launches on the main thread. It hands the listener's
 * activity, the temporary ID and the expiry date, either of which may be null, to
 * makeShareTempChooser.
 */
package jp.co.welvelix.growsnap.mypage

import kotlinx.coroutines.CoroutineScope

internal class AccountShareChooserBlock (
        private val parent: AccountShareListener,
        private val tempId: String?,
        private val expirationDate: String?
): suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // 共有用の一時IDで招待メッセージを作り、送り先を選ばせる
        makeShareTempChooser(parent.activity, tempId, expirationDate)
    }
}
