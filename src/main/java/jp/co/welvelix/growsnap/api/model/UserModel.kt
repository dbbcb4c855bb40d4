/*
 * Holds a user's IDs, S3 directory and ticket state.
 */
package jp.co.welvelix.growsnap.api.model

//ユーザモデル
class UserModel : BaseModel() {
    //ユーザID
    var user_id: String? = null
    //ユーザ名
    var name: String? = null
    var cognito_user_id: String? = null
    var email: String? = null
    //アカウントリストID
    var account_list_id: Int? = null
    // 読み取り専用（値はJSONから設定される）
    var rule_flg: Int = 0
        /**
         * The private setter means only this class, or a reflection-based parser such as Gson, can
         * change rule_flg.
         */
        private set
    // ユーザのS3ディレクトリ
    var s3_dir: String? = null
    // チケット有効期限
    var ticket_expire_date: String? = null
    // チケット有効フラグ
    var ticket_activate_flg: Boolean = true
}
