/*
 * Holds the reply to a growsnap registration: the record id, which is null when absent, and two
 * modal strings.
 */
package jp.co.welvelix.growsnap.api.model

class GrowsnapRegisterResponseModel: BaseModel() {

    var growsnap_list_id: Int? = null

    var show_modal_photo: String? = null
    var show_modal_album: String? = null

}
