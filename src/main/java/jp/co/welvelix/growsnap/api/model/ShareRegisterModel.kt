/*
 * Share registration payload made up of a hash, a growsnap id and an account id.
 */
package jp.co.welvelix.growsnap.api.model

class ShareRegisterModel : BaseModel()  {
    var hash: String = ""
    var account_growsnap_id: Int = -1
    var account_list_id: Int = -1
}
