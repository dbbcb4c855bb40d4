/*
 * Update payload whose snake_case property names serve directly as the JSON keys.
 */
package jp.co.welvelix.growsnap.api.model

class GrowsnapUpdateModel : BaseModel() {
    var account_list_id: Int? = null
    var account_growsnap_id: Int = -1
    /**
     * weather is non-nullable and starts as an empty string.
     */
    var weather: String = ""
    var name: String? = null
    var place: String? = null
    var event_date: String? = null
    var design_categories_id: Int? = null
    var movie: String? = null
    var movie_thumbnail: String? = null
    var age: String? = null
    var age_month: String? = null
    var audio: String? = null
    var end_date: String ?= null
    var title: String? = null
    /**
     * Children are free-form key/value maps.
     */
    var children: ArrayList<HashMap<String, Any>>? = null
}
