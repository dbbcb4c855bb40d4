package jp.co.welvelix.growsnap.api.model

/**
 * 共通の結果返却Model
 */
class CommonResultModel : BaseModel() {
    /** グロースナップID */
    var growsnap_list_id: Int? = null

}
