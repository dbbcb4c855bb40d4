/*
 * Runs each account operation (sign-up, sign-in, sign-out, password recovery, password and email
 * changes) in a coroutine launched on GlobalScope, so every entry point returns a Job at once and
 * reports its outcome only through the callback it is given. Most entry points pass their
 * arguments to a matching body function. checkSignIn, changePassword and changeEmail do their work
 * inline through the application's cognitoManager. checkSignIn is the one path here that builds
 * session state: it checks the Cognito session, sets the REST token, fetches the account from the
 * API, then stores an ActiveUserData on the application and starts the file transfer services.
 */
package jp.co.welvelix.growsnap.common

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.data.ActiveUserData

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own; all shared state read or written here lives on
 * GrowsnapApplication.instance.
 */
object AuthorityManager {

    /**
     * ユーザーの新規サインアップ
     *
     */
    fun signup(
        name: String,
        email: String,
        password: String,
        callback: (signupStatus: Boolean?, authNumber: String?, userId: String?, userName: String?) -> Unit
    ) =
        GlobalScope.launch {
            // No dispatcher is given, so this body and its callback run on Dispatchers.Default
            // rather than the main thread, and UI callers must switch threads themselves.
            signupBody(email, name, password, callback)
        }

    /**
     * ユーザーのスキップサインアップ
     *
     */
    fun signupSkip(
        name: String,
        email: String,
        password: String,
        callback: (signupStatus: Boolean, authNumber: String?, userId: String?, userName: String?) -> Unit
    ) =
        GlobalScope.launch {
            // Unlike signup, this callback reports a non-nullable status.
            signupSkipBody(email, name, password, callback)
        }

    /**
     * ユーザーのサインアップ完了処理
     *
     */
    fun confirmSignUp(
        authNumber: String,
        userName: String,
        userId: String,
        password: String,
        callback: (confirmSignupStatus: Boolean) -> Unit
    ) =
        GlobalScope.launch {
            // Needs the authNumber, which the skip variant below does not take.
            confirmSignUpBody(authNumber, userId, password, userName, callback)
        }

    /**
     * ユーザーのスキップサインアップ完了処理
     *
     */
    fun confirmSkipSignUp(
        userName: String,
        userId: String,
        password: String,
        callback: (confirmSignupStatus: Boolean) -> Unit
    ) =
        GlobalScope.launch {
            confirmSkipSignUpBody(userId, password, userName, callback)
        }

    /**
     * ユーザーのサインイン
     *
     */
    fun signin(
        email: String,
        password: String,
        callback: (signinStatus: Boolean) -> Unit
    ) =
        GlobalScope.launch {
            signinBody(email, password, callback)
        }

    /**
     * ユーザーのサインアウト
     *
     */
    fun signout(
        callback: (signoutStatus: Boolean) -> Unit
    ) =
        GlobalScope.launch {
            signoutBody(callback)
        }

    /**
     * ユーザーのサインイン状態チェック
     *
     */
    fun checkSignIn(
        callback: (signInStatus: Boolean, user: ActiveUserData?) -> Unit
    ) =
        GlobalScope.launch {
            // A null result means there is no Cognito session, and the check ends with (false,
            // null). A null cognitoManager throws here instead, and no callback is made.
            val cognitoUserName: String? =
                GrowsnapApplication.instance.cognitoManager!!.checkUserSignIn()
            // user stays null and isSignedIn stays false unless every step below succeeds, so the
            // callback receives a user only together with true.
            var user: ActiveUserData? = null
            var isSignedIn = false
            // サインアウト
            if (cognitoUserName == null) {
                Log.log("未ログイン")
            } else {
                Log.log("ログイン済み")
                // The user detail and the sign-in result are both fetched before either is
                // checked. If either is null, the check ends as not signed in.
                val cognitoUserDetail: CognitoManager.SignResult? =
                    GrowsnapApplication.instance.cognitoManager!!.getUserDetail()
                val cognitoSignInResult: CognitoManager.SignResult? =
                    GrowsnapApplication.instance.cognitoManager!!.cognitoSignIn()
                when {
                    cognitoUserDetail == null -> {
                        Log.log("未ログイン")
                    }
                    cognitoSignInResult == null -> {
                        Log.log("未ログイン")
                    }
                    else -> {
                        Log.log("cognitoUserName = $cognitoUserName")
                        Log.log("email = ${cognitoUserDetail.email}")
                        Log.log("sub = ${cognitoUserDetail.cognitUserId}")
                        Log.log("identityId = ${cognitoSignInResult.identityId}")
                        Log.log("idToken = <redacted>")

                        // restAPIのToken設定
                        GrowsnapApplication.instance.apiToken = cognitoSignInResult.idToken

                        // The token assigned just above stays set even when this call fails or is
                        // rejected. An email of null in the detail throws here.
                        val apiSignInResult = Api.signin(cognitoUserDetail.email!!)
                        // A result whose message is "network error" is treated like null, so the
                        // caller gets (false, null) rather than a partly filled user.
                        if (apiSignInResult != null && apiSignInResult.message != "network error") {
                            Log.log("name = ${apiSignInResult.name}")
                            Log.log("accountListId = ${apiSignInResult.account_list_id}")
                            user = ActiveUserData()
                            user.userId = cognitoUserName
                            user.email = cognitoUserDetail.email!!
                            // name and account_list_id are forced non-null. A null from the API
                            // throws, and the callback at the end is never reached.
                            user.name = apiSignInResult.name!!
                            user.accountListId = apiSignInResult.account_list_id!!
                            // A missing Cognito sub or S3 bucket becomes an empty string instead
                            // of failing.
                            user.cognitoUserId = cognitoUserDetail.cognitUserId ?: ""
                            user.s3Bucket = cognitoSignInResult.s3Bucket ?: ""
                            // When the API returns no s3_dir, createS3Dir() supplies one.
                            user.s3Dir = apiSignInResult.s3_dir ?: createS3Dir()
                            user.ticket_expire_date = apiSignInResult.ticket_expire_date
                            user.ticket_activate_flg = apiSignInResult.ticket_activate_flg
                            user.rule_flg = apiSignInResult.rule_flg

                            // The user is stored on the application before the transfer utility is
                            // created and the file manager is started. If growsnapService is null,
                            // the file manager start is skipped.
                            GrowsnapApplication.instance.user = user
                            GrowsnapApplication.instance.createTransferUtility(true)
                            GrowsnapApplication.instance.growsnapService?.startFileManager()
                            isSignedIn = true
                        }
                    }
                }
            }
            // Reached on every path that does not throw.
            callback(isSignedIn, user)
        }

    /**
     * ユーザーのパスワードを忘れた場合のメール送信処理
     *
     */
    fun forgotPasswordSendMail(
        email: String,
        callback: (sendMailStatus: Boolean?) -> Unit
    ) =
        GlobalScope.launch {
            // The status here is nullable, so callers must handle null as well as true and false.
            forgotPasswordSendMailBody(email, callback)
        }

    /**
     * ユーザーのパスワードを回復処理
     *
     */
    fun confirmForgotPassword(
        email: String,
        authNumber: String,
        newPassword: String,
        callback: (confirmStatus: Boolean?) -> Unit
    ) =
        GlobalScope.launch {
            confirmForgotPasswordBody(email, authNumber, newPassword, callback)
        }

    /**
     * ユーザーのパスワード変更
     *
     */
    fun changePassword(
        currentPassword: String,
        newPassword: String,
        callback: (changeStatus: Boolean) -> Unit
    ) =
        GlobalScope.launch {
            // The manager's result goes straight to the callback, and no state here changes.
            callback(GrowsnapApplication.instance.cognitoManager!!.cognitoChangePassword(currentPassword, newPassword))
        }

    /**
     * ユーザーのメールアドレス変更メール送信
     *
     */
    fun changeEmail(
        newEmail: String,
        callback: (changeEmailStatus: Boolean) -> Unit
    ) =
        GlobalScope.launch {
            // Only sends the change request. The new address is applied later through
            // verifyChangeEmail, which takes the auth code.
            callback(
                GrowsnapApplication.instance.cognitoManager!!.cognitoChangeEmail(
                    newEmail
                )
            )
        }

    /**
     * ユーザーのメールアドレス変更処理
     *
     */
    fun verifyChangeEmail(
        authCode: String,
        cognitoUserId: String,
        newEmail: String,
        callback: (changeEmailStatus: Boolean) -> Unit
    ) =
        GlobalScope.launch {
            // Takes cognitoUserId and newEmail alongside the auth code, and passes all three to
            // the body function.
            verifyChangeEmailBody(
                authCode,
                cognitoUserId,
                newEmail,
                callback
            )
        }
}
