// Stand-ins for the AWS SDK's AuthenticationContinuation, AuthenticationDetails,
// ChallengeContinuation, MultiFactorAuthenticationContinuation and ForgotPasswordContinuation.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler

class AuthenticationDetails(val userId: String?, val password: String?, val validationData: Map<String, String>?)

/** Signs in with the details given, or fails when none were given. */
class AuthenticationContinuation internal constructor(private val user: CognitoUser, private val handler: AuthenticationHandler) {
    private var details: AuthenticationDetails? = null

    fun setAuthenticationDetails(details: AuthenticationDetails) {
        this.details = details
    }

    fun continueTask() = user.authenticate(details, handler)
}

/**
 * These two are empty here; the SDK's take a challenge answer or an MFA code and continue the
 * sign-in.
 */
class ChallengeContinuation

class MultiFactorAuthenticationContinuation

class ForgotPasswordContinuation internal constructor(val parameters: CognitoUserCodeDeliveryDetails)
