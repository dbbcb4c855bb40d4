/*
 * Holds one share-account entry, with @SerializedName mapping its camelCase properties to
 * snake_case JSON keys. @Parcel lets Parceler carry it through
 * GrowsnapShareAccountModel$$Parcelable, which reads and writes these properties by name.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

import org.parceler.Parcel

@Parcel
class GrowsnapShareAccountModel {

    /**
     * The three Int ids default to -1 rather than null. The nullable flags are parcelled with a
     * null marker instead.
     */
    @SerializedName("account_share_id")
    var accountShareId: Int = -1

    @SerializedName("approval_flg")
    var approvalFlg: Int? = null   //　承認フラグ
    var name: String? = null  //　共有ユーザの名前

    @SerializedName("delete_flg")
    var deleteFlg: Int? = null   //　削除フラグ

    @SerializedName("share_flg")
    var shareFlg: Int? = null  // 共有フラグ

    @SerializedName("send_flg")
    var sendFlg: Int? = null

    @SerializedName("account_list_id")
    var accountListId: Int = -1

    @SerializedName("connect_account_list_id")
    var connectAccountListId: Int = -1

    @SerializedName("register_date")
    var registerDate: String? = null

    @SerializedName("update_date")
    var updateDate: String? = null

    @SerializedName("delete_date")
    var deleteDate: String? = null

}
