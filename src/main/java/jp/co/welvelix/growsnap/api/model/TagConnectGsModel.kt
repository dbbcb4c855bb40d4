package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

/**
 * タグ/GS連携APIモデル
 */
class TagConnectGsModel : BaseModel() {

    /**
     * レスポンスパラメータ
     */

    /**
     * リストID
     */
    @SerializedName("account_list_id")
    var accountListId : Int = -1

    /**
     * ハッシュ
     */
    var hash : String = ""

    /**
     * タグID
     */
    @SerializedName("account_tag_id")
    var accountTagId : Int = -1

    /**
     * GS ID
     */
    @SerializedName("account_growsnap_id")
    var accountGrowsnapId : List<Int> = ArrayList()
}
