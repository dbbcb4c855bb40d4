/*
 * Wraps an Amazon Cognito user pool and a caching credentials provider so callers can sign up,
 * confirm, sign in, recover passwords, change email and delete accounts through suspend functions.
 * Most methods start an SDK background call with a handler and turn the handler's callbacks into
 * one resumed value of a suspendCoroutine: a Boolean, a nullable message or a SignResult. Sign-in
 * has two stages. The pool session yields an ID token, which cognitoGetIdentityId registers with
 * the credentials provider to fetch a federated identity id, and that id is kept in s3IdentityId.
 * Sign-in and sign-out both clear the provider's cached credentials first, so the provider and the
 * pool's current user are shared state across calls.
 */
package jp.co.welvelix.growsnap.common

import android.content.Context

import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.UpdateAttributesHandler
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler
import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken
import com.amazonaws.regions.Regions
import com.amazonaws.services.cognitoidentityprovider.model.SignUpResult

import jp.co.welvelix.growsnap.R

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * One instance holds one user pool, and every pool call made without a user id acts on that pool's
 * current user.
 */
class CognitoManager(context: Context) {

    /**
     * Region for the user pool. The credentials provider and the login key in cognitoGetIdentityId
     * spell out the same region separately, so changing it means changing all three places.
     */
    val region: Regions = Regions.AP_NORTHEAST_1

    /**
     * Properties initialize in declaration order, so these resource strings must stay above
     * userPool, which reads userPoolId, clientId and clientSecret when it is built.
     */
    var userPoolId : String = getStringFromResource(R.string.awsCognitoIdentityUserPoolId)

    var clientId: String = getStringFromResource(R.string.awsCognitoIdentityUserPoolAppClientId)

    var clientSecret: String = getStringFromResource(R.string.awsCognitoIdentityUserPoolAppClientSecret)

    var federatedIdentityPoodId: String = getStringFromResource(R.string.awsFederatedIdentityPoodId)

    var s3bucket: String = getStringFromResource(R.string.awsS3Bucket)

    /**
     * Set by cognitoSignIn to the identity id it received, which is an empty string when that
     * lookup threw. It stays null until a sign-in has reached the identity step.
     */
    var s3IdentityId:String? = null

    private var userPool: CognitoUserPool = CognitoUserPool(context, userPoolId, clientId, clientSecret, region)


    /**
     * Built from federatedIdentityPoodId, so it must stay below that property; sign-in attaches
     * the pool ID token to it as a login.
     */
    var credentialsProvider: CognitoCachingCredentialsProvider = CognitoCachingCredentialsProvider(
        context, federatedIdentityPoodId, Regions.AP_NORTHEAST_1)

    var ctx: Context? = null


    /**
     * onSuccess takes a type T chosen at each call, so a receiver must know which type the
     * matching operation passes in.
     */
    interface AccountManagerCallBack{
        fun onFailure(exception: Exception)
        fun <T> onSuccess(data: T?)
    }


    /**
     * Resumes true only when the SDK reports success and returns a user with a non-null userId;
     * any failure logs its message and resumes false. With skipFlg true, the custom:authskip
     * attribute is sent as "true" alongside the email. Each handler here must resume the
     * continuation at most once, because a second resume throws IllegalStateException.
     */
    suspend fun cognitoSignUp(userId: String, email: String, password: String, skipFlg:Boolean = false) = suspendCoroutine<Boolean> {continuation->

        val userAttrib = CognitoUserAttributes()
        userAttrib.addAttribute("email", email)
        if(skipFlg){
            userAttrib.addAttribute("custom:authskip", "true")
        }

        userPool.signUpInBackground(userId, password, userAttrib, null, object : SignUpHandler {
            override fun onSuccess(user: CognitoUser?, signUpResult: SignUpResult?) {
                Log.log("call cognitoSignUp onSuccess")
                continuation.resume(user?.userId != null)

            }
            override fun onFailure(exception: Exception?) {
                Log.log("call cognitoSignUp onFailure")
                Log.log(exception!!.message)
                continuation.resume(false)

            }
        });

    }

    /**
     * The result is inverted compared with the Boolean methods: null means the code was resent,
     * and a non-null string is the failure message.
     */
    suspend fun cognitoResendConfirmationCode(userId: String) = suspendCoroutine<String?> {continuation ->


            userPool.getUser(userId).resendConfirmationCodeInBackground(object : VerificationHandler{

                override fun onSuccess(verificationCodeDeliveryMedium: CognitoUserCodeDeliveryDetails?) {

                    Log.log("call resendConfirmationCodeInBackground onSuccess")

                    continuation.resume(null)
                }

                override fun onFailure(exception: Exception?) {

                    Log.log("call resendConfirmationCodeInBackground onFailure")
                    Log.log(exception!!.message)

                    continuation.resume(exception.message)

                }

            })


    }





    /**
     * Resumes true when the code confirms the named user's registration, and false on any failure.
     */
    suspend fun confirmSignUp(number: String, userId: String) = suspendCoroutine<Boolean> {continuation->


        userPool.getUser(userId).confirmSignUpInBackground(number, true, object :GenericHandler{
            override fun onSuccess() {
                Log.log( "call confirmSignUp onSuccess" )
                continuation.resume(true)
            }

            override fun onFailure(exception: Exception?) {
                Log.log( "call confirmSignUp onFailure" )
                Log.log( exception!!.message )
                continuation.resume(false)
            }

        })

    }


    /**
     * Calls back with the federated identity id, or with an empty string if fetching it throws.
     * The login key uses the pool id of the pool's current user.
     */
    fun cognitoGetIdentityId(idToken:String, callback:(String)->Unit) {

        val logins = HashMap<String,String>()
        val user: CognitoUser = userPool.currentUser
        // For a pool id P, the map becomes { "cognito-idp.ap-northeast-1.amazonaws.com/P" :
        // idToken }, keyed by provider name so the credentials provider can exchange the token.
        logins["cognito-idp.ap-northeast-1.amazonaws.com/" + user.userPoolId] = idToken
        credentialsProvider.setLogins(logins)

        // Reading identityId may need a network request, so it runs inside a coroutine. The
        // callback therefore runs on that coroutine's thread, not on the caller's.
        GlobalScope.launch {
            try{
                var cognitoIdentityId = credentialsProvider.identityId
                callback(cognitoIdentityId)
            } catch (e:Exception) {
                callback("")
            }

        }


    }


    /**
     * With both userId and password, signs in that user by password; otherwise it uses the pool's
     * current user and its cached session. Resumes a SignResult holding the ID token, user name,
     * identity id and bucket, or null on failure.
     */
    suspend fun cognitoSignIn(userId: String? = null, password: String? = null) = suspendCoroutine<SignResult?> {continuation->

        val user: CognitoUser = when {
            // If userId is null but password is given, the current user is chosen, and the
            // password is still supplied in getAuthenticationDetails.
            userId != null && password != null -> userPool.getUser(userId)
            else -> userPool.currentUser
        }

        // clear old cache identity id.
        credentialsProvider.clearCredentials()
        // Clearing before the session request keeps a previous user's cached identity id from
        // being returned for this user.
        credentialsProvider.clear()

        user.getSessionInBackground(object :AuthenticationHandler{

            override fun onSuccess(session: CognitoUserSession?, device: CognitoDevice?) {
                Log.log( "call getSessionInBackground onSuccess" )
                val cognitoIdToken: CognitoIdToken? = session!!.idToken
                val idToken:String = cognitoIdToken?.jwtToken!!
                val cognitUserName = session.username
                // The continuation is resumed inside this callback, so the suspended caller waits
                // for both the session and the identity id lookup.
                cognitoGetIdentityId(idToken){identityId->

                    s3IdentityId = identityId

                    val signResult:SignResult = SignResult(idToken = idToken,
                        cognitUserName = cognitUserName,
                        identityId = identityId,
                        s3Bucket = s3bucket
                    )

                    continuation.resume(signResult)

                }

            }


            override fun onFailure(exception: Exception?) {
                Log.log( "call getSessionInBackground onFailure" )
                Log.log( exception!!.message  )
                continuation.resume(null)
            }

            override fun authenticationChallenge(continuation: ChallengeContinuation?) {
                Log.log( "call getSessionInBackground authenticationChallenge" )
            }

            override fun getMFACode(continuation: MultiFactorAuthenticationContinuation?) {
                Log.log( "call getSessionInBackground getMFACode" )
            }

            // The userId here is the SDK's parameter, which shadows the method argument. The
            // details therefore carry the name the SDK asks about, paired with the caller's
            // password.
            override fun getAuthenticationDetails(authenticationContinuation: AuthenticationContinuation?, userId: String?) {
                Log.log( "call getSessionInBackground getAuthenticationDetails" )

                if(password != null){
                    val authenticationDetails = AuthenticationDetails(userId, password, null)

                    authenticationContinuation!!.setAuthenticationDetails(authenticationDetails)
                    authenticationContinuation.continueTask()
                }else{
                    // With no password, the task continues without details. This can only succeed
                    // from cached tokens; otherwise onFailure resumes null.
                    authenticationContinuation!!.continueTask()
                }

            }

        })
    }



    /**
     * Reads attributes for the named user, or for the current user when userId is null. The result
     * carries sub as cognitUserId, plus email and bucket, with the token fields left null; it
     * resumes null on failure.
     */
    suspend fun getUserDetail(userId: String? = null) = suspendCoroutine<SignResult?>{continuation->

        val user: CognitoUser = when {
            userId == null -> userPool.currentUser
            else -> userPool.getUser(userId)
        }


        user.getDetails(object :GetDetailsHandler{
            override fun onSuccess(cognitoUserDetails: CognitoUserDetails?) {

                val attrs = cognitoUserDetails?.attributes?.attributes
                // If the details or attribute map are missing, both values become null instead of
                // failing.
                val cognitoUserId = attrs?.get("sub")
                val email = attrs?.get("email")
                val signResult:SignResult = SignResult(cognitUserId = cognitoUserId, email = email, s3Bucket = s3bucket )

                continuation.resume(signResult)

            }

            override fun onFailure(exception: Exception?) {
                continuation.resume(null)
            }

        })

    }




    /**
     * Resumes the current user's name when a session can be restored without credentials, and null
     * otherwise. Calling continueTask with no details makes this rely on cached tokens alone.
     */
    suspend fun checkUserSignIn() = suspendCoroutine<String?> {continuation->

        userPool.currentUser.getSessionInBackground(object :AuthenticationHandler{

            override fun getAuthenticationDetails(authenticationContinuation: AuthenticationContinuation?, userId: String?) {
                Log.log( "call getSessionInBackground getAuthenticationDetails" )
                authenticationContinuation!!.continueTask()
            }

            override fun getMFACode(continuation: MultiFactorAuthenticationContinuation?) {
                Log.log( "call getSessionInBackground getMFACode" )
            }

            override fun authenticationChallenge(continuation: ChallengeContinuation?) {
                Log.log( "call getSessionInBackground authenticationChallenge" )
            }

            override fun onSuccess(userSession: CognitoUserSession?, newDevice: CognitoDevice?) {
                val username = userSession?.username
                continuation.resume(username)
            }

            override fun onFailure(exception: Exception?) {
                continuation.resume(null)
            }

        })

    }


    /**
     * Resumes null once the SDK reports where the reset code was delivered, or resumes the failure
     * message. onSuccess only logs and does not resume.
     */
    suspend fun cognitForgotPassword(userId: String)= suspendCoroutine<String?> {result->

        userPool.getUser(userId).forgotPasswordInBackground(object : ForgotPasswordHandler{

            override fun onSuccess() {
                Log.log( "call forgotPasswordInBackground onSuccess" )
            }

            override fun onFailure(exception: Exception?) {
                Log.log( "call forgotPasswordInBackground onFailure" )
                Log.log( exception!!.message  )
                result.resume(exception.message)
            }

            override fun getResetCode(continuation: ForgotPasswordContinuation?) {
                Log.log( "call forgotPasswordInBackground getResetCode" )
                Log.log( ">" + continuation!!.parameters.destination)
                Log.log( ">" + continuation.parameters.deliveryMedium)
                // The ForgotPasswordContinuation is only read for logging. The code and new
                // password are submitted separately through cognitConfirmForgotPassword.
                result.resume(null)
            }

        })

    }

    /**
     * Submits the reset code and new password for the named user, resuming true on success and
     * false on failure. getResetCode here only logs.
     */
    suspend fun cognitConfirmForgotPassword(userId: String, number: String, newPassword: String) = suspendCoroutine<Boolean> {continuation->

        userPool.getUser(userId).confirmPasswordInBackground(number, newPassword, object : ForgotPasswordHandler{

            override fun onSuccess() {
                Log.log( "call confirmPasswordInBackground onSuccess" )
                continuation.resume(true)
            }

            override fun onFailure(exception: Exception?) {
                Log.log( "call confirmPasswordInBackground onFailure" )
                Log.log( exception!!.message  )
                continuation.resume(false)
            }

            override fun getResetCode(continuation: ForgotPasswordContinuation?) {
                Log.log( "call confirmPasswordInBackground getResetCode" )
                Log.log( ">" + continuation!!.parameters.destination)
                Log.log( ">" + continuation.parameters.deliveryMedium)
            }
        })

}




    /**
     * Changes the current user's password from currentPassword to newPassword, resuming true on
     * success and false on any failure.
     */
    suspend fun cognitoChangePassword(currentPassword: String, newPassword: String) =suspendCoroutine<Boolean> {continuation->

        userPool.currentUser.changePasswordInBackground(currentPassword, newPassword, object :GenericHandler{

            override fun onSuccess() {
                Log.log( "call changePasswordInBackground onSuccess" )
                continuation.resume(true)
            }

            override fun onFailure(exception: Exception?) {
                Log.log( "call changePasswordInBackground onFailure" )
                exception?.let { Log.log( exception.message ) }
                continuation.resume(false)
            }

        })


    }


    /**
     * Sends the new email as an attribute update for the current user and resumes true on success.
     * The list of code deliveries is ignored; a code sent for the email is checked with
     * cognitoVerifyEmail.
     */
    suspend fun cognitoChangeEmail(newEmail: String) = suspendCoroutine<Boolean> {continuation->

        val userAttrib = CognitoUserAttributes()
        userAttrib.addAttribute("email", newEmail)

        cognitoUpdateAttribute(userAttrib, object :UpdateAttributesHandler{
            override fun onSuccess(attributesVerificationList: MutableList<CognitoUserCodeDeliveryDetails>?) {
                Log.log( "call updateAttributesInBackground onSuccess" )
                continuation.resume(true)
            }

            override fun onFailure(exception: Exception?) {
                Log.log( "call updateAttributesInBackground onFailure" )
                exception?.let { Log.log( exception.message)  }
                continuation.resume(false)
            }

        })

    }


    /**
     * Verifies the current user's email attribute with authCode, resuming true on success and
     * false otherwise.
     */
    suspend fun cognitoVerifyEmail(authCode: String) = suspendCoroutine<Boolean> {continuation->

        userPool.currentUser.verifyAttributeInBackground("email", authCode, object :GenericHandler{

            override fun onSuccess() {
                Log.log( "call verifyAttributeInBackground onSuccess" )
                continuation.resume(true)
            }

            override fun onFailure(exception: Exception?) {
                Log.log( "call verifyAttributeInBackground onFailure" )
                exception?.let{ Log.log( exception.message  )}
                continuation.resume(false)
            }

        })

    }


    /**
     * Applies the given attributes to the pool's current user and hands the outcome to the
     * caller's handler.
     */
    private fun cognitoUpdateAttribute(attr:CognitoUserAttributes,handler:UpdateAttributesHandler){

        userPool.currentUser.updateAttributesInBackground(attr, handler)

    }


    /**
     * Clears cached AWS credentials and the identity id before signing out the current user, so
     * the next sign-in starts with a fresh identity lookup.
     */
    fun cognitoSignOut(){
        // clear old cache identity id.
        credentialsProvider.clearCredentials()
        credentialsProvider.clear()

        userPool.currentUser.signOut()
    }

    /**
     * Deletes the current user's account, resuming true on success and false on failure, with no
     * logging.
     */
    suspend fun cognitoDeleteUser() = suspendCoroutine<Boolean> {continuation->

        userPool.currentUser.deleteUserInBackground(object :GenericHandler{

            override fun onSuccess() {
                continuation.resume(true)
            }

            override fun onFailure(exception: Exception?) {
                continuation.resume(false)
            }

        })

    }


    /**
     * Each caller fills only part of this. cognitoSignIn sets idToken, identityId, cognitUserName
     * and s3Bucket, while getUserDetail sets cognitUserId, email and s3Bucket; unset fields stay
     * null.
     */
    class SignResult(
        var idToken:String? = null,
        var identityId:String? = null,
        var cognitUserName: String? = null,
        var cognitUserId: String? = null,
        var email: String? = null,
        var s3Bucket: String? = null
    )



    /**
     * Returns the same provider instance as the property, so clearing or logins applied through it
     * affect this manager's sign-in state too.
     */
    fun credentialsProvider() :CognitoCachingCredentialsProvider {

        return credentialsProvider

    }
    companion object {




    }


}
