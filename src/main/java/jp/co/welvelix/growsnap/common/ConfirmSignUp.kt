/*
 * Completes sign-up after a confirmation code. It confirms the code, signs in, fetches user
 * details and registers the user through Api.signup. On success it fills the application's shared
 * user state and starts file transfers. A rejected code, missing sign-in or detail data, or a null
 * signup model each report false to the callback.
 */
package jp.co.welvelix.growsnap.common

import jp.co.welvelix.growsnap.api.Api

suspend fun confirmSignUpBody(authNumber: String, userId: String, password: String, userName: String, callback: (Boolean) -> Unit) {
    // A rejected code stops here, before any sign-in is attempted.
    val confirmResult = GrowsnapApplication.instance.cognitoManager!!.confirmSignUp(authNumber, userId)
    if (!confirmResult) {
        callback(false)
        return
    }

    val userBean = GrowsnapApplication.instance.cognitoManager!!.cognitoSignIn(userId, password)
    val userDetailBean = GrowsnapApplication.instance.cognitoManager!!.getUserDetail(userId)
    Log.log("=============================>>>>>>>")

    if (userDetailBean == null || userBean == null) {
        Log.log("<<<<<<<=============================")
        callback(false)
        return
    }

    Log.log("email = " + userDetailBean.email)
    Log.log("sub = " + userDetailBean.cognitUserId)
    Log.log("userName = " + userBean.cognitUserName)
    Log.log("identityId = " + userBean.identityId)
    // The sign-in id token becomes the application-wide API token before signup is called.
    GrowsnapApplication.instance.apiToken = userBean.idToken

    val s3IdentityId = GrowsnapApplication.instance.cognitoManager!!.s3IdentityId
    val dirName = createS3Dir()

    // The email, Cognito id and user name must be non-null here, or the !! throws.
    val userModel = Api.signup(userName, userDetailBean.email!!, userDetailBean.cognitUserId!!, userBean.cognitUserName!!, dirName, s3IdentityId)

    var result = true
    if (userModel != null) {
        userModel.account_list_id
        userModel.cognito_user_id

        // A missing Cognito id or bucket falls back to an empty string, but a null account_list_id
        // throws.
        GrowsnapApplication.instance.user.cognitoUserId = userDetailBean.cognitUserId ?: ""
        GrowsnapApplication.instance.user.accountListId = userModel.account_list_id!!
        GrowsnapApplication.instance.user.s3Bucket = userBean.s3Bucket ?: ""
        // The transfer utility is created only after the user fields are set. The file manager
        // starts only if the service exists.
        GrowsnapApplication.instance.createTransferUtility(true)
        GrowsnapApplication.instance.growsnapService?.startFileManager()

    } else {
        result = false
    }
    Log.log("<<<<<<<=============================")
    callback(result)
}
