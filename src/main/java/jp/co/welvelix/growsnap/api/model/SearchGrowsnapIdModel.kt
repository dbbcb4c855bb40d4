/*
 * Wraps the growsnap_ids list, which is null when the key is missing.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class SearchGrowsnapIdModel : BaseModel() {
    @SerializedName("growsnap_ids")
    var growsnapIds: ArrayList<Int>? = null
}
