package jp.co.welvelix.growsnap.api.model

//テーマテンプレートモデル
class ThemeTemplatesModel : BaseModel() {
    //合成画像ID
    var template_id: Int? = -1
    //お気に入りフラグ
    var favorite_flg: Int = -1
    //更新日時
    var template_update_date: String? = null
    //サムネイル
    var thumbnail: String? = null
    //サムネイル更新日時
    var thumbnail_update_date: String? = null
}
