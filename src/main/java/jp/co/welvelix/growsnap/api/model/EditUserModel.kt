package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

/**
 * 家族更新用Model
 *
 * @property relationship 続柄
 * @property birthday 誕生日
 * @property accountListId アカウントID
 * @property name 名前
 * @property hash ハッシュ
 * @property photo フォト
 */
class EditUserModel : BaseModel() {
    var relationship = 0
    /**
     * This literal placeholder date is serialized unchanged unless the caller sets a birthday.
     */
    var birthday = "0000-00-00"

    @SerializedName("account_list_id")
    var accountListId = -1

    var name = ""
    var hash = ""
    var photo = ""
}
