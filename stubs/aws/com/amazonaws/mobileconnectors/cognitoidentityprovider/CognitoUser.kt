// Stand-in for the AWS SDK's CognitoUser: the account operations of the local sign-in service in
// CognitoUserPool. The *InBackground calls do their work on a background thread and call the handler
// back on the main looper; getDetails and signOut work on the calling thread.
package com.amazonaws.mobileconnectors.cognitoidentityprovider

import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool.Companion.accounts
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool.Companion.mail
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.*
import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken
import org.json.JSONObject
import kotlin.concurrent.thread

class CognitoUser internal constructor(private val pool: CognitoUserPool, val userId: String?) {
    val userPoolId get() = pool.userPoolId

    internal fun <T> inBackground(work: () -> T, onSuccess: (T) -> Unit, onFailure: (Exception) -> Unit) {
        thread {
            val result = try { Result.success(synchronized(accounts) { work() }) } catch (e: Exception) { Result.failure(e) }
            Handler(Looper.getMainLooper()).post { result.fold(onSuccess) { onFailure(it as Exception) } }
        }
    }

    /**
     * Failures here are plain Exceptions carrying the service's message, whereas the SDK hands
     * onFailure typed service exceptions such as UserNotFoundException or NotAuthorizedException.
     */
    private fun account() = accounts[userId] ?: throw Exception("User does not exist.")

    /** The session cached on this device for this user, while the account exists. */
    private fun session() = pool.prefs.getString("token.$userId", null)?.takeIf { accounts.containsKey(userId) }
        ?.let { CognitoUserSession(CognitoIdToken(it), userId!!) }

    private fun signedIn() = account().also { session() ?: throw Exception("User is not authenticated") }

    fun resendConfirmationCodeInBackground(handler: VerificationHandler) = inBackground({
        if (account().confirmed) throw Exception("User is already confirmed.")
        mail(userId!!, "sign-up", "email")
    }, handler::onSuccess, handler::onFailure)

    /**
     * forcedAliasCreation is ignored in this stub. In the SDK it decides whether confirming may
     * take over an alias, such as an e-mail address, already held by another user.
     */
    fun confirmSignUpInBackground(code: String, forcedAliasCreation: Boolean, handler: GenericHandler) = inBackground({
        val account = account()
        if (account.confirmed) throw Exception("User cannot be confirmed. Current status is CONFIRMED")
        account.check("sign-up", code)
        account.confirmed = true
        account.attributes["email_verified"] = "true"
    }, { handler.onSuccess() }, handler::onFailure)

    /** A cached session answers at once; otherwise the handler is asked for the password. */
    fun getSessionInBackground(handler: AuthenticationHandler) = inBackground({ session() }, { session ->
        if (session != null) handler.onSuccess(session, null)
        else handler.getAuthenticationDetails(AuthenticationContinuation(this, handler), userId)
    }, handler::onFailure)

    internal fun authenticate(details: AuthenticationDetails?, handler: AuthenticationHandler) = inBackground({
        val id = details?.userId ?: userId
        if (details?.password == null) throw Exception("Username and password required")
        val account = accounts[id] ?: throw Exception("User does not exist.")
        if (account.password != details.password) throw Exception("Incorrect username or password.")
        if (!account.confirmed) throw Exception("User is not confirmed.")
        // An unsigned JWT carrying the user's claims
        val claims = JSONObject().put("sub", account.attributes["sub"]).put("cognito:username", id).put("email", account.attributes["email"])
        val token = listOf(JSONObject().put("alg", "none"), claims).joinToString(".", postfix = ".") {
            Base64.encodeToString(it.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        }
        pool.prefs.edit().putString("token.$id", token).putString("currentUser", id).apply()
        CognitoUserSession(CognitoIdToken(token), id!!)
    }, { handler.onSuccess(it, null) }, handler::onFailure)

    fun getDetails(handler: GetDetailsHandler) {
        val details = try {
            synchronized(accounts) { CognitoUserDetails(CognitoUserAttributes(signedIn().attributes)) }
        } catch (e: Exception) {
            return handler.onFailure(e)
        }
        handler.onSuccess(details)
    }

    fun forgotPasswordInBackground(handler: ForgotPasswordHandler) = inBackground({
        account()
        mail(userId!!, "reset", "email")
    }, { handler.getResetCode(ForgotPasswordContinuation(it)) }, handler::onFailure)

    fun confirmPasswordInBackground(code: String, newPassword: String, handler: ForgotPasswordHandler) = inBackground({
        account().run { check("reset", code); password = newPassword }
    }, { handler.onSuccess() }, handler::onFailure)

    fun changePasswordInBackground(oldPassword: String, newPassword: String, handler: GenericHandler) = inBackground({
        signedIn().run {
            if (password != oldPassword) throw Exception("Incorrect username or password.")
            password = newPassword
        }
    }, { handler.onSuccess() }, handler::onFailure)

    /** A changed e-mail address is unverified until its mailed code is given to verifyAttributeInBackground. */
    fun updateAttributesInBackground(attributes: CognitoUserAttributes, handler: UpdateAttributesHandler) = inBackground({
        val account = signedIn()
        account.attributes.putAll(attributes.attributes)
        attributes.attributes.keys.filter { it == "email" }.map {
            account.attributes["${it}_verified"] = "false"
            mail(userId!!, "verify-$it", it)
        }.toMutableList()
    }, handler::onSuccess, handler::onFailure)

    fun verifyAttributeInBackground(attributeName: String, code: String, handler: GenericHandler) = inBackground({
        signedIn().run {
            check("verify-$attributeName", code)
            attributes["${attributeName}_verified"] = "true"
        }
    }, { handler.onSuccess() }, handler::onFailure)

    fun signOut() {
        val edit = pool.prefs.edit().remove("token.$userId")
        if (pool.prefs.getString("currentUser", null) == userId) edit.remove("currentUser")
        edit.apply()
    }

    fun deleteUserInBackground(handler: GenericHandler) = inBackground({
        signedIn()
        accounts.remove(userId)
        signOut()
    }, { handler.onSuccess() }, handler::onFailure)
}
