/*
 * User profile fields. @SerializedName maps snake_case JSON keys, and the remaining properties use
 * their own names.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class UserDetailModel : BaseModel() {
    var name:                   String = ""
    @SerializedName( value = "last_name" )
    var lastName:               String = ""
    @SerializedName( value = "first_name" )
    var firstName:              String = ""
    var email:                  String = ""
    @SerializedName( value = "user_id" )
    var userId:                 String = ""
    @SerializedName( value = "s3_dir" )
    var s3Dir:                  String = ""
    var relationship:           Int = 0
    /**
     * Holds the placeholder "0000-00-00" rather than null whenever no birthday value has been
     * assigned.
     */
    var birthday:               String = "0000-00-00"
    var photo:                  String = ""
}
