package jp.co.welvelix.growsnap.api.model

/**
 * 家族削除リクエストModel
 *
 * @property account_family_id 家族ID
 */
class DeleteFamilyModel : BaseModel() {
    /**
     * The property name is the JSON key; renaming it changes the payload.
     */
    var account_family_id = -1
}
