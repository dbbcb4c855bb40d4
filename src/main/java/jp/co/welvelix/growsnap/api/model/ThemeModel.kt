package jp.co.welvelix.growsnap.api.model

import java.util.ArrayList

//テーマモデル
class ThemeModel : BaseModel() {
    //テーマID
    var theme_list_id: Int? = -1
    //機能情報ID
    var theme_feature_id: Int? = -1
    //カテゴリID
    var theme_category_id: Int? = -1
    //タイトル
    var title: String? = null
    //詳細
    var description: String? = null
    //開始日
    var limit_start_date: String? = null
    //終了日
    var limit_finish_date: String? = null
    //更新日
    var update_date: String? = null
    //テンプレートリスト
    var templates: ArrayList<ThemeTemplatesModel>? = null
}
