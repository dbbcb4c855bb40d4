package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

/**
 * スタンプモデル
 */
class StampModel : BaseModel() {

    /**
     * スタンプID
     */
    @SerializedName("stamp_id")
    var stampId: Int = -1

    /**
     * スタンプ種別
     */
    @SerializedName("kind")
    var kind: Int = -1

    /**
     * 更新日
     */
    @SerializedName("update_date")
    var updateDate: String = ""

    /**
     * スタンプ画像URL
     */
    @SerializedName("stamp")
    var stamp: String = ""

    /**
     * サムネイル画像URL
     */
    @SerializedName("thumbnail")
    var thumbnail: String = ""

    /**
     * スタンプ画像サイズ（横幅）
     */
    @SerializedName("origin_width")
    var originWidth: Int = -1

    /**
     * スタンプ画像サイズ（高さ）
     */
    @SerializedName("origin_height")
    var originHeight: Int = -1
}
