/*
 * Response for a shop check: a shop name, plus a flag that stays false unless the JSON sets it.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class AliceShopCheckModel : BaseModel() {
    @SerializedName("kj_tenmei")
    var kjTenmei: String? = null
    @SerializedName("check_flg")
    var checkFlg = false
}
