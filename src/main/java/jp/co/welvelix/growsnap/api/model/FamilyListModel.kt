package jp.co.welvelix.growsnap.api.model

/**
 * 家族リスト
 *
 * @property user ユーザ
 * @property family 家族
 */
class FamilyListModel : BaseModel() {
    var user: FamilySettingUserModel? = null
    /**
     * Stays null, not empty, when the response omits the family key.
     */
    var family: List<FamilySettingFamilyModel>? = null
}
