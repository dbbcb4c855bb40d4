/*
 * Describes one suggested theme template, mapped from JSON by Gson and passed between components
 * through Parceler.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName
import org.parceler.Parcel

@Parcel
class SuggestThemeModel : BaseModel() {
    @SerializedName("ni_template_id")
    var templateId: Int? = -1

    @SerializedName("ni_thumb_url")
    var thumbUrl: String? = null

    @SerializedName("ni_title")
    var title: String? = null

    @SerializedName("person_lang")
    var personLang: String? = null

    @SerializedName("ni_suggest_flg")
    var suggestFlg: Boolean = false
}
