/*
 * Holds a child's id plus optional weight, height and weight unit.
 */
package jp.co.welvelix.growsnap.api.model

class GrowsnapChildModel : BaseModel() {
    var account_children_id = -1
    var weight: Float? = null
    var height: Float? = null
    var weight_unit: Int? = null


}
