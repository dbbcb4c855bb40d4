/*
 * Resets a forgotten password by looking up the email's user id through Api, then confirming the
 * code and new password with the Cognito manager.
 */
package jp.co.welvelix.growsnap.common

import jp.co.welvelix.growsnap.api.Api

suspend fun confirmForgotPasswordBody(email: String, authNumber: String, newPassword: String, callback : (Boolean?) -> Unit) {

    val resultBean = Api.getUserId(email)

    val userModel = resultBean.userModel
    if (userModel == null) {
        // A "network error" lookup reports null and any other failure false.
        if (resultBean.result == "network error") {
            callback(null)
        } else {
            callback(false)
        }
        return
    }

    val result = GrowsnapApplication.instance.cognitoManager!!.cognitConfirmForgotPassword(userModel.user_id!!, authNumber, newPassword)

    callback(result)
}
