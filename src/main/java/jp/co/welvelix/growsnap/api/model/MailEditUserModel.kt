/*
 * Request body carrying the new email and the Cognito user ID.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class MailEditUserModel {
    @SerializedName("new_email")
    var newEmail:String? = null
    @SerializedName("cognito_user_id")
    var cognitoUserId:String? = null
}
