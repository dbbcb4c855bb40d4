/*
 * Clears stored login data through the service if present, logs out through the API, and calls
 * back true.
 */
package jp.co.welvelix.growsnap.common

import jp.co.welvelix.growsnap.api.Api

internal suspend fun signoutBody(callback: (result: Boolean) -> Unit){
    // データファイル削除
    GrowsnapApplication.instance.growsnapService?.clearLoginUserData()

    // Sign out (API)
    Api.logout()

    // コールバックデータ設定
    callback(true)
}
