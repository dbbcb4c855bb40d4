package jp.co.welvelix.growsnap.api.model

import java.util.Date

/**
 * 家族設定Modelクラス
 * @property nickname ニックネーム
 * @property birthday 誕生日
 * @property relationship 続柄
 */
class FamilySettingUserModel : BaseModel() {
    var nickname: String? = null
    /**
     * Gson parses this into a Date, so its configured date format applies.
     */
    var birthday: Date? = null
    var relationship: Int? = null


}
