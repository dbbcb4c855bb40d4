package jp.co.welvelix.growsnap.api.model

import org.parceler.Parcel

/**
 * グロースナップ作成用API
 */
@Parcel
data class GrowsnapModelPartial(
    var account_growsnap_id: Int? = null,
    var account_list_id: Int? = null,
    var design_categories_id: Int? = null,
    /**
     * グロースナップタイプ
     * 1：写真　2：動画
     */
    var type: Int = 1,
    var title: String? = null,
    var event_date: String? = null,
    var end_date: String? = null,
    var movie: String? = null,
    var movie_thumbnail: String? = null,
    var audio: String? = null,
    var message: String? = null,
    var weather: String = "",
    var place: String? = null,
    var photos: ArrayList<String>? = null,
    var upload_files: ArrayList<UpLoadFiles>? = null,
    var gs_thumbnail: String? = null,
    var gs_thumbnail_device_file_path: String? = null,
    var account_tag_id: ArrayList<Int>? = null,
    var height: HashMap<Int, Float?>? = null,
    var weight: HashMap<Int, Float?>? = null,
    var weight_unit: HashMap<Int, Int?>? = null,
    var print_name: String? = null,
    var print_age: String? = null,
    var print_age_month: String? = null,
    var account_calendar_Id: Int? = null,
    var common_calendar_Id: Int? = null,

    var personLang: String? = null,
)
