/*
 * Holds a coupon list split into album entries and photo-print entries.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

//クーポン一覧（アルバム・フォトプリント）
class CouponListModel : BaseModel() {
    var album: List<AlbumModel>? = null

    /**
     * Reads the JSON key photo_print; a missing key leaves the list null.
     */
    @SerializedName("photo_print")
    var photoPrint: List<PhotoPrintModel>? = null

}
