/*
 * Holds the choices gathered before a growsnap is created: photo paths, IDs and dates, the theme,
 * title, language, calendar IDs and type. It is passed through Android Parcels by its Parceler
 * wrapper.
 */
package jp.co.welvelix.growsnap.api.model

import org.parceler.Parcel

@Parcel
data class GrowsnapCreatePrepareData(
    var selectedGalleryPathList: ArrayList<String>? = null, // 端末に保存している最終パス
    var selectedGalleryIdList: ArrayList<String>? = null, // 選択した写真のID
    var selectedGalleryDateList: ArrayList<String>? = null, // 選択した写真の撮影日時
    var themeId: Int? = null, // 選択したテーマのID
    var themePath : String?= null, // テーマの編集結果を端末内に保存した場所
    var themeTitle : String?= null, // グロースナップのタイトル
    var personLang : String? = null,
    var calendarId : Int? = null, //そのテーマに関して適用された年間カレンダー
    var commonCalendarId : Int? = null, //全アカウントで共通のテーマの場合のカレンダーID
    var type : Int? = null //全アカウントで共通テーマか個別テーマかを示すtype
)
