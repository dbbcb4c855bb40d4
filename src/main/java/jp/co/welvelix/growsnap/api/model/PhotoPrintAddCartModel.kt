/*
 * Holds the photo strings to add to a print cart, along with the account id, hash and
 * free_serialize value.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class PhotoPrintAddCartModel : BaseModel()  {
    var photos: List<String>? = null
    @SerializedName("account_list_id")
    var accountListId: Int = -1
    var hash: String = ""

    @SerializedName("free_serialize")
    var freeSerialize: String = ""
}
