package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

/**
 * タグモデル
 */
class TagModel : BaseModel() {

    /**
     * レスポンスパラメータ
     */

    /**
     * タグID
     */
    @SerializedName("account_tag_id")
    var accountTagId : Int = -1

    /**
     * 子供フラグ
     */
    @SerializedName("children_flg")
    var childrenFlg : Int = 0

    /**
     * 更新日
     */
    @SerializedName("update_date")
    var updateDate : String = ""

    /**
     * 削除日
     */
    @SerializedName("delete_date")
    var deleteDate : String = ""

    /**
     * 削除フラグ
     */
    @SerializedName("delete_flg")
    var deleteFlg : Int = 0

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
     * 登録日
     */
    @SerializedName("register_date")
    var registerDate : String = ""

    /**
     * 種別
     */
    var type : Int = 1

    /**
     * 性別
     */
    var gender : Int = 0

    /**
     * 苗字
     */
    @SerializedName("last_name")
    var lastName : String = ""

    /**
     * 名前
     */
    @SerializedName("first_name")
    var firstName : String = ""

    /**
     * 名前
     */
    var name : String = ""

    /**
     * 続柄
     */
    var relationship : Int = 0

    /**
     * アルファベット
     */
    var alphabet : String = ""

    /**
     * 誕生日
     */
    var birthday : String = "0000-00-00"

    /**
     * 記念日
     */
    var anniversary : String = "0000-00-00"

    /**
     * 写真URL
     */
    var photo : String = ""

    /**
     * ユーザ紐付けフラグ
     */
    @SerializedName("user_flg")
    var userFlg : Int = 0
}
