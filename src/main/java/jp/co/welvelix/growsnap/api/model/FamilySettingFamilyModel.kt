/*
 * Family member as the settings API sends it. Field names match the JSON keys, so no
 * SerializedName is needed, and birthday keeps its empty default when absent.
 */
package jp.co.welvelix.growsnap.api.model

/**
 * 家族設定 家族Modelクラス. birthday is "yyyy-MM-dd", or "" when not set.
 */
class FamilySettingFamilyModel : BaseModel() {
    var family_list_id: Int = -1
    var first_name: String? = null
    var last_name: String? = null
    var name: String? = null
    var relationship: Int? = null
    var birthday: String = ""
}
