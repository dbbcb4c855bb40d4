/*
 * Holds one growsnap record as mutable fields on top of BaseModel. Gson uses each snake_case
 * property name as its JSON key, and only the four camelCase properties carry @SerializedName to
 * map them back to snake_case keys. Unset strings default to an empty string or null, and ids
 * default to -1.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

class GrowsnapModel : BaseModel() {

    /**
     * Starts at -1 rather than null, so an unset id reads as -1.
     */
    var account_growsnap_id = -1
    var register_date = "" // データ登録日時
    var update_date = "" // データ更新日時
    var design_categories_id: Int? = null

    /**
     * The codes match GROWSNAP_TYPE_NORMAL and GROWSNAP_TYPE_NENGA declared in GrowsnapModelKt.
     */
    var type = 1 // 種別 1=通常,2=年賀状
    var weather = "" // 天気

    var audio: String? = null            // 音声再生用URL
    var gs_thumbnail: String? = null     // GS用サムネイル画像URL
    var movie_thumbnail: String? = null  // 動画のサムネイル画像URL

    @SerializedName("ni_share_account_list")
    var niShareAccountList: ArrayList<Int> = arrayListOf()
    @SerializedName("ni_share_date")
    var niShareDate: String? = null

    @SerializedName("connect_account_name")
    var connectAccountName: String? = null
    @SerializedName("connect_account_s3_dir")
    var connectAccountS3Dir: String? = null

    /**
     * The default 1 equals GrowsnapRegisterModel.SAVE_FLAG_OK.
     */
    var save_flg = 1
    var mask_change_flg: Int? = null

    var reaction = 0

    var place: String? = null           // 場所
    var age_month: String? = null        // 月齢
    var age: String? = null              // 年齢
    var event_date: String? = null       // イベント日
    var end_date: String? = null         // 終了日
    var name: String? = null             // 名前

    var audio_file: String? = null

    var photos: ArrayList<GrowsnapPhotoModel>? = null
    var tag: ArrayList<GrowsnapTagModel>? = null

    var gs_thumbnail_file: String? = null
    var title: String? = null

    var movie: String? = null
    var movie_file: String? = null
    var movie_thumbnail_file: String? = null

}
