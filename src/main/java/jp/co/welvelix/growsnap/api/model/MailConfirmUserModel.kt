/*
 * Gson-mapped mail change confirmation holding the user and account IDs with the email before and
 * after the change.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class MailConfirmUserModel {
    @SerializedName("user_id")
    var userId: String? = null
    @SerializedName("account_list_id")
    var accountListId: Int = -1
    @SerializedName("before_email")
    var beforeEmail:String? = null
    @SerializedName("after_email")
    var afterEmail:String? = null
}
