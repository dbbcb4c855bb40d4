/*
 * Registers a new user. It looks up a user ID for the email and name, then signs up to Cognito
 * with that ID and stores the inputs on the app's user. When the lookup reports cognitoUnregister,
 * the provisional user ID is used as the user ID. The callback receives success, user ID, error
 * message and provisional ID.
 */
package jp.co.welvelix.growsnap.common

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.UserModel

internal suspend fun signupBody(
    email_: String,
    name_: String,
    password_: String,
    callback: (
        result: Boolean?,
        userId: String?,
        errMessage: String?,
        provisionalUserId: String?
    ) -> Unit
){
    var result = false
    var resultUserId: String? = null
    var errMessage: String? = null
    var provisionalUserId: String? = null

    // APIからユーザーID取得
    val getUserIdModel = Api.getUserId(email_, name_)
    var userModel = getUserIdModel.userModel
    // Example: a cognitoUnregister result with provisionalUserId set builds a fresh UserModel
    // carrying that ID, so the Cognito sign-up goes ahead. If provisionalUserId is null, the
    // early-return branch follows instead.
    if (getUserIdModel.result == "cognitoUnregister") {
        userModel = UserModel()
        userModel.user_id = getUserIdModel.provisionalUserId
    }
    // With no user ID, the inputs are kept in the app's user and the lookup result returns as the error
    // message.
    if (userModel == null || userModel.user_id == null) {
        // サインアップに必要な情報を格納
        GrowsnapApplication.instance.user.email = email_
        GrowsnapApplication.instance.user.password = password_
        GrowsnapApplication.instance.user.name = name_
        // 仮ユーザーIDを返却
        errMessage = getUserIdModel.result
        provisionalUserId = getUserIdModel.provisionalUserId
        // コールバックデータ設定
        callback(result, resultUserId, errMessage, provisionalUserId)
        return
    }
    resultUserId = userModel.user_id
    GrowsnapApplication.instance.user.userId = userModel.user_id!!

    // Cognitoへサインアップ
    result = GrowsnapApplication.instance.cognitoManager!!.cognitoSignUp(resultUserId!!, email_, password_)
    if (result) {
        GrowsnapApplication.instance.user.email = email_
        GrowsnapApplication.instance.user.password = password_
        GrowsnapApplication.instance.user.name = name_
        GrowsnapApplication.instance.user.userId = resultUserId
    } else {
        // On Cognito failure the returned user ID is cleared and the error becomes serverError.
        // The app user's userId, set before the sign-up, keeps its value.
        resultUserId = null
        errMessage = "serverError"
    }

    // コールバックデータ設定
    callback(result, resultUserId, errMessage, provisionalUserId)
}
