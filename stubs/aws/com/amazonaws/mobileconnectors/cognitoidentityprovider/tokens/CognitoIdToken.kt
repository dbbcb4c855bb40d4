// Stand-in for the AWS SDK's CognitoIdToken: the id token the local sign-in service issues.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens

/**
 * Holds the token only; the SDK's class also reads the expiry and claims from it.
 */
class CognitoIdToken(val jwtToken: String)
