/*
 * Holds the growsnap id, hash and selected account id for a delete, on top of BaseModel.
 */
package jp.co.welvelix.growsnap.api.model

class GrowsnapDeleteModel: BaseModel(){
    var account_growsnap_id: Int? = null //削除したいグロースナップのid
    var hash: String? = null //ハッシュを投げる
    var account_list_id: Int? = null //選択中のアカウントのid
}
