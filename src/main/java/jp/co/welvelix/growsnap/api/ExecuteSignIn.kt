/*
 * Signs in through the Cognito manager, stores the returned id token as apiToken, then reports
 * whether a token was obtained.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.common.GrowsnapApplication

internal suspend fun executeSignIn(callback: (Boolean) -> Unit) {
    val cognitoUser = GrowsnapApplication.instance.cognitoManager!!.cognitoSignIn()
    if (cognitoUser?.idToken != null) {
        GrowsnapApplication.instance.apiToken = cognitoUser.idToken
        callback(true)
    } else {
        callback(false)
    }
}
