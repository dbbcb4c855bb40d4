/*
 * Groups a list id, parts given as string-keyed maps, and a thumbnail value.
 */
package jp.co.welvelix.growsnap.api.model

class PartsRegisterModel : BaseModel() {
    var growsnap_list_id: Int? = null
    var parts: ArrayList<HashMap<String, String>>? = null
    var gs_thumbnail: String? = null
}
