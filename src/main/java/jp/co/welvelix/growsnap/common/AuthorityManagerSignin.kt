/*
 * Signs a user in by email and password. It looks up the user ID, signs in to Cognito with that
 * ID, stores the Cognito ID token as the API token and then calls the API sign-in. On success it
 * copies fields from the lookup, the Cognito details and the API response onto the app's user. It
 * then creates the transfer utility and starts the service's file manager before calling back
 * true. Each earlier failure calls back false and returns.
 */
package jp.co.welvelix.growsnap.common

import jp.co.welvelix.growsnap.api.Api

internal suspend fun signinBody(
    email_: String,
    password_: String,
    callback: (result: Boolean) -> Unit
) {
    var result = false

    // ログイン用データ取得
    val getUserIdModel = Api.getUserId(email_)
    val userModel = getUserIdModel.userModel
    if (userModel == null) {
        callback(false)
        return
    }
    // Cognito Sign in & Sign in(API)
    GrowsnapApplication.instance.cognitoManager!!.cognitoSignIn(userModel.user_id, password_)
    // The result comes from a second call with no arguments, made after the call given the user ID
    // and password; a null result or a null user detail fails the sign-in.
    var cognitoResult = GrowsnapApplication.instance.cognitoManager!!.cognitoSignIn()
    val cognitoUserDetailResult = GrowsnapApplication.instance.cognitoManager!!.getUserDetail()
    if (cognitoResult == null || cognitoUserDetailResult == null) {
        callback(false)
        return
    }
    // ユーザー名・s3Dir取得
    val cognitoUserName = userModel.user_id!!
    var s3Dir = userModel.s3_dir
    Log.log("cognitoUserName = " + cognitoUserName)
    Log.log("s3Dir = " + s3Dir)
    Log.log("email = " + cognitoUserDetailResult.email)
    Log.log("sub = " + cognitoUserDetailResult.cognitUserId)
    Log.log("identityId = " + cognitoResult.identityId)
    Log.log("idToken = <redacted>")
    // API呼び出し用トークン格納
    GrowsnapApplication.instance.setApiToken(cognitoResult.idToken)
    // API Signin
    val signinModel = Api.signin(cognitoUserDetailResult.email!!)
    // A null response or a network-error message fails here, after the ID token has already been
    // stored as the API token.
    if (signinModel == null || signinModel.message == "network error") {
        callback(false)
        return
    }
    result = true

    Log.log("name = " + signinModel.name)
    Log.log("accountListId = " + signinModel.account_list_id)

    GrowsnapApplication.instance.user.userId = cognitoUserName
    GrowsnapApplication.instance.user.email = cognitoUserDetailResult.email!!
    GrowsnapApplication.instance.user.name = signinModel.name!!
    GrowsnapApplication.instance.user.accountListId = signinModel.account_list_id!!
    // The S3 directory falls back in order: the lookup's s3_dir, then the sign-in response's, then
    // one from createS3Dir().
    s3Dir = s3Dir ?: signinModel.s3_dir
    GrowsnapApplication.instance.user.s3Dir = s3Dir ?: createS3Dir()
    GrowsnapApplication.instance.user.cognitoUserId = cognitoUserDetailResult.cognitUserId ?: ""
    GrowsnapApplication.instance.user.s3Bucket = cognitoUserDetailResult.s3Bucket ?: ""
    GrowsnapApplication.instance.user.ticket_expire_date = signinModel.ticket_expire_date
    GrowsnapApplication.instance.user.ticket_activate_flg = signinModel.ticket_activate_flg
    GrowsnapApplication.instance.user.rule_flg = signinModel.rule_flg
    GrowsnapApplication.instance.user
    // 転送ユーティリティ作成
    GrowsnapApplication.instance.createTransferUtility(true)
    // サービス開始
    GrowsnapApplication.instance.growsnapService?.startFileManager()

    // コールバックデータ設定
    callback(result)
}
