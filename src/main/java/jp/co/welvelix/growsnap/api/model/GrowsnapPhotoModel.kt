/*
 * Holds one photo entry of a growsnap record: a file name and a nullable favorite flag.
 */
package jp.co.welvelix.growsnap.api.model

class GrowsnapPhotoModel : BaseModel() {

    var photo_file: String? = null // ファイル名
    var photo_favorite_flg: Int? = null // 写真のお気に入りフラグ

}
