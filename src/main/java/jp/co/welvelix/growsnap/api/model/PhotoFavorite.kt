/*
 * Favorite payload for one photo; the ids default to -1 and the flag to 0.
 */
package jp.co.welvelix.growsnap.api.model

/**
 * お気に入りAPI用モデル
 */
class PhotoFavorite : BaseModel() {
    var growsnap_list_id: Int =  -1
    var photo : String? = null
    var account_list_id: Int =  -1
    var hash: String? = null
    var photo_favorite_flg: Int = 0
}
