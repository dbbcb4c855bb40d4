// Stand-in for the AWS SDK's CognitoUserPool: a local sign-in service. Accounts, passwords,
// attributes and codes live in this process (as they would in the remote pool); the signed-in user
// and their token are kept in the app's SharedPreferences (as the SDK's token cache is). Codes the
// pool would mail are written to the log (tag "CognitoStandIn"); tests read them with lastCode().
package com.amazonaws.mobileconnectors.cognitoidentityprovider

import android.content.Context
import android.util.Log
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler
import com.amazonaws.regions.Regions
import com.amazonaws.services.cognitoidentityprovider.model.SignUpResult
import java.util.UUID
import kotlin.random.Random

/**
 * clientId, clientSecret and region are ignored in this stub. The SDK sends the client id with its
 * requests and, when a secret is given, a secret hash computed from it.
 */
class CognitoUserPool(context: Context, val userPoolId: String, clientId: String, clientSecret: String, region: Regions) {
    internal val prefs = context.getSharedPreferences("CognitoStandIn.$userPoolId", Context.MODE_PRIVATE)

    fun getUser(userId: String?) = CognitoUser(this, userId)

    /** The user who signed in last on this device (userId null when none is signed in). */
    val currentUser: CognitoUser get() = getUser(prefs.getString("currentUser", null))

    /**
     * validationData is ignored here, whereas the SDK passes it to the pool's pre sign-up trigger.
     */
    fun signUpInBackground(userId: String, password: String, attributes: CognitoUserAttributes, validationData: Map<String, String>?, handler: SignUpHandler) {
        val user = getUser(userId)
        user.inBackground({
            if (accounts.containsKey(userId)) throw Exception("User already exists")
            val account = Account(password, HashMap(attributes.attributes))
            account.attributes["sub"] = UUID.randomUUID().toString()
            // The pool's pre-sign-up rule: an account flagged custom:authskip is confirmed at once.
            account.confirmed = account.attributes["custom:authskip"] == "true"
            accounts[userId] = account
            if (!account.confirmed) mail(userId, "sign-up", "email")
        }, { handler.onSuccess(user, SignUpResult()) }, handler::onFailure)
    }

    internal class Account(var password: String, val attributes: HashMap<String, String>) {
        var confirmed = false
        val codes = HashMap<String, String>()
        var lastCode: String? = null

        fun check(purpose: String, code: String) {
            if (codes[purpose] != code) throw Exception("Invalid verification code provided, please try again.")
            codes.remove(purpose)
        }
    }

    companion object {
        internal val accounts = HashMap<String?, Account>()

        /** The code last "mailed" for userId (sign-up, password reset or attribute verification). */
        @JvmStatic fun lastCode(userId: String): String? = synchronized(accounts) { accounts[userId]?.lastCode }

        internal fun mail(userId: String, purpose: String, attribute: String): CognitoUserCodeDeliveryDetails {
            val account = accounts[userId]!!
            val code = "%06d".format(Random.nextInt(1000000))
            account.codes[purpose] = code
            account.lastCode = code
            val to = account.attributes[attribute]
            Log.i("CognitoStandIn", "mail to $to: $purpose code for $userId is $code")
            return CognitoUserCodeDeliveryDetails(to, "EMAIL", attribute)
        }
    }
}
