/*
 * Field names match the JSON keys directly, and account_tag_id keeps -1 when absent.
 */
package jp.co.welvelix.growsnap.api.model

/**
 * グロースナップに付けたタグ. height and weight come as strings.
 */
class GrowsnapTagModel : BaseModel() {
    var account_tag_id: Int = -1
    var height: String? = null
    var weight: String? = null
    var weight_unit: Int? = null
    var type: Int? = null
}
