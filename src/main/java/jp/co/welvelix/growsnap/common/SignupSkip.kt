/*
 * Looks up a user id for the email and name, signs that id up with Cognito, and reports the
 * outcome through the callback. If no id comes back, the entered credentials are still stored on
 * the application user, and the lookup's result string is passed back as the error. On success the
 * user record is filled in and the callback receives the id. A failed sign-up reports serverError.
 */
package jp.co.welvelix.growsnap.common

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.UserModel

suspend fun signupSkipBody(email: String, name: String, password: String, callback: (Boolean, cognitoUserId: String?, error: String?, provisionalUserId: String?) -> Unit) {
    val userIdResult = Api.getUserId(email, name)
    // A user not yet registered with Cognito signs up under the provisional user id
    val userModel = if (userIdResult.result == "cognitoUnregister") { UserModel().apply { user_id = userIdResult.provisionalUserId } } else { userIdResult.userModel }
    // Reached when the lookup returns no model, or when it returns cognitoUnregister with a null
    // provisional id.
    if (userModel?.user_id == null) {
        GrowsnapApplication.instance.user.apply {
            this.email = email
            this.password = password
            this.name = name
        }
        callback(false, null, userIdResult.result, userIdResult.provisionalUserId)
        return
    }

    val userId = userModel.user_id!!
    GrowsnapApplication.instance.user.apply { this.userId = userId }

    val result = GrowsnapApplication.instance.cognitoManager!!.cognitoSignUp(userId, email, password, true)

    if (result) {
        GrowsnapApplication.instance.user.apply {
            this.email = email
            this.password = password
            this.name = name
            this.userId = userId
        }
        callback(true, userId, null, null)
    } else {
        callback(false, null, "serverError", null)
    }
}
