/*
 * Collects the fields sent when a growsnap record is registered, extending BaseModel. Tags and
 * parts are kept as raw lists of maps rather than as typed models. upload_files carries the files
 * to send alongside the fields. The companion constants give the allowed values for save_flg and
 * delete_flg.
 */
package jp.co.welvelix.growsnap.api.model

import java.util.HashMap

class GrowsnapRegisterModel : BaseModel() {


    var account_list_id: Int? = null
    /**
     * Here -1 marks no record id. The nullable account_list_id instead uses null for the unset
     * case.
     */
    var growsnap_list_id: Int = -1

    var hash: String? = null

    /**
     * Uses the same codes as GROWSNAP_TYPE_NORMAL and GROWSNAP_TYPE_NENGA.
     */
    var type = 1                         // 種別 1=通常,2=年賀状

    var title: String? = null                   // タイトル

    var event_date: String? = null               // イベント日
    var end_date: String? = null                 // 終了日

    var weather: String = ""                     // 天気

    var gs_thumbnail: String? = null             // GS用サムネイル画像URL
    var gs_thumbnail_device_file_path: String? = null    // GS用サムネイルの端末内ファイルパス

    var audio: String? = null                    // 音声再生用URL

    var photos: ArrayList<String>? = null

    var design_categories_id: Int? = null
    var photo_rotate_flg: Int? = null

    var place: String? = null
    var delete_flg: Int? = null
    var save_flg: Int? = null                   // 0＝仮登録　1＝本登録

    var age_month: String? = null                // 月齢
    var age: String? = null                      // 年齢
    var name: String? = null

    var movie: String? = null         // 動画URL
    var movie_thumbnail: String? = null  // 動画のサムネイル画像URL
    /**
     * Each tag is one map whose values are typed Any, so readers must cast them. A null list and
     * an empty list are distinct states.
     */
    var tags: ArrayList<HashMap<String, Any>>? = null
    var parts: ArrayList<HashMap<String, String?>>? = null

    var upload_files: ArrayList<UpLoadFiles>? = null    // アップロードするファイル

    /**
     * constants
     */
    companion object {
        /**
         * These are the values for save_flg.
         */
        const val SAVE_FLAG_TEMP = 0
        const val SAVE_FLAG_OK = 1

        /**
         * These are the values for delete_flg. Zero means not deleted, so a flag of 0 is the
         * normal state.
         */
        const val DELETE_FLAG_OK = 0
        const val DELETE_FLAG_DELETE = 1
    }

}
