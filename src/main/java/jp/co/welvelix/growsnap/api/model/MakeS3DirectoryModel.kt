/*
 * Payload pairing a hash with an account ID, where hash defaults to an empty string.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class MakeS3DirectoryModel {
    var hash:String = ""
    @SerializedName("account_list_id")
    var accountListId:Int = -1
}
