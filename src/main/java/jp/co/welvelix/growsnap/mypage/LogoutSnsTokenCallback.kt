/*
 * A callback for the SNS token update that discards the returned status model.
 */
package jp.co.welvelix.growsnap.mypage

import jp.co.welvelix.growsnap.api.model.StatusCodeModel

internal object LogoutSnsTokenCallback : (StatusCodeModel?) -> Unit {
    override fun invoke(model: StatusCodeModel?) {}
}
