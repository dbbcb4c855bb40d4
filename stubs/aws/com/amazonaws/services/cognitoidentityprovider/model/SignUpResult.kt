// Stand-in for the AWS SDK's SignUpResult (the app reads none of its fields).
package com.amazonaws.services.cognitoidentityprovider.model

class SignUpResult
