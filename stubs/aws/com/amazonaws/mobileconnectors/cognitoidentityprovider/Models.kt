// Stand-ins for the AWS SDK's CognitoUserAttributes, CognitoUserDetails, CognitoUserSession,
// CognitoDevice and CognitoUserCodeDeliveryDetails: plain holders for the local sign-in service.
package com.amazonaws.mobileconnectors.cognitoidentityprovider

import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken

class CognitoUserAttributes(attributes: Map<String, String> = emptyMap()) {
    val attributes = HashMap(attributes)

    fun addAttribute(name: String, value: String) {
        attributes[name] = value
    }
}

class CognitoUserDetails internal constructor(val attributes: CognitoUserAttributes)

class CognitoUserSession internal constructor(val idToken: CognitoIdToken, val username: String)

/**
 * Has no members here, unlike the SDK's class, which carries the device key.
 */
class CognitoDevice

class CognitoUserCodeDeliveryDetails internal constructor(val destination: String?, val deliveryMedium: String, val attributeName: String)
