/*
 * Looks up the user ID for an email, stores it on the app's user and starts the Cognito
 * forgot-password flow for it, then reports the outcome through the callback.
 */
package jp.co.welvelix.growsnap.common

import jp.co.welvelix.growsnap.api.Api

internal suspend fun forgotPasswordSendMailBody(
    email_: String,
    callback: (result: Boolean?) -> Unit
) {
    var result = false
    val retModel = Api.getUserId(email_)
    if (retModel.userModel == null) {
        // Null in the callback marks a network error; false means no user matched.
        if (retModel.result == "network error") {
            callback(null)
        }else {
            callback(false)
        }
        return
    }else{
        GrowsnapApplication.instance.user!!.userId = retModel.userModel!!.user_id!!
        GrowsnapApplication.instance.cognitoManager!!.cognitForgotPassword(retModel.userModel!!.user_id!!)
        result = true
    }
    // コールバックデータ設定
    callback(result)
}
