// Stand-ins for the AWS SDK's Cognito user pool handler interfaces.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers

import com.amazonaws.mobileconnectors.cognitoidentityprovider.*
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.*
import com.amazonaws.services.cognitoidentityprovider.model.SignUpResult

/**
 * Unlike the SDK's Java interfaces, which let Kotlin overrides declare parameters nullable or not,
 * these Kotlin interfaces require nullable parameters in every override.
 */
interface SignUpHandler {
    fun onSuccess(user: CognitoUser?, signUpResult: SignUpResult?)
    fun onFailure(exception: Exception?)
}

interface GenericHandler {
    fun onSuccess()
    fun onFailure(exception: Exception?)
}

interface VerificationHandler {
    fun onSuccess(verificationCodeDeliveryMedium: CognitoUserCodeDeliveryDetails?)
    fun onFailure(exception: Exception?)
}

interface AuthenticationHandler {
    fun onSuccess(userSession: CognitoUserSession?, newDevice: CognitoDevice?)
    fun getAuthenticationDetails(authenticationContinuation: AuthenticationContinuation?, userId: String?)
    fun getMFACode(continuation: MultiFactorAuthenticationContinuation?)
    fun authenticationChallenge(continuation: ChallengeContinuation?)
    fun onFailure(exception: Exception?)
}

interface GetDetailsHandler {
    fun onSuccess(cognitoUserDetails: CognitoUserDetails?)
    fun onFailure(exception: Exception?)
}

interface ForgotPasswordHandler {
    fun onSuccess()
    fun getResetCode(continuation: ForgotPasswordContinuation?)
    fun onFailure(exception: Exception?)
}

interface UpdateAttributesHandler {
    fun onSuccess(attributesVerificationList: MutableList<CognitoUserCodeDeliveryDetails>?)
    fun onFailure(exception: Exception?)
}
