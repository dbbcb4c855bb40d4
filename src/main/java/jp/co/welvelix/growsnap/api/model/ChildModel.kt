package jp.co.welvelix.growsnap.api.model

/**
 * 子供データModel
 *
 * @property account_children_id 子供ID
 * @property account_list_id アカウントID
 * @property name 名前
 * @property alphabet アルファベット
 * @property birthday 誕生日
 * @property photo 画像
 * @property gender 性別
 */
class ChildModel : BaseModel() {
    /**
     * Gson keeps -1 here when the response omits account_children_id.
     */
    var account_children_id = -1
    var account_list_id = -1
    var name = ""
    var alphabet = ""
    var birthday = ""
    var photo: String? = null
    var gender = "N"

}
