/*
 * Confirms an email change with Cognito using the auth code, then records the new address through
 * the API and reports the outcome to the callback.
 */
package jp.co.welvelix.growsnap.common

import jp.co.welvelix.growsnap.api.Api

suspend fun verifyChangeEmailBody(authCode: String, cognitoUserId: String, newEmail: String, callback: (Boolean) -> Unit) {
    val cognitoResult = GrowsnapApplication.instance.cognitoManager!!.cognitoVerifyEmail(authCode)

    if (!cognitoResult) {
        callback(false)
        return
    }

    val httpStatusCode = Api.editMail(cognitoUserId, newEmail)

    // Success needs the code string "200"; a null API result falls through to callback(false).
    if (httpStatusCode?.code == "200") {
        callback(true)
    } else if (httpStatusCode?.message == "network error") {
        // No callback on a network error
    } else {
        callback(false)
    }
}
