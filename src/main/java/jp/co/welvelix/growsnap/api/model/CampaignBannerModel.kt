/*
 * Gson reply for a campaign banner. The fields are private and exposed only through get functions,
 * so callers can read the values but cannot change them. Gson fills an instance built by the
 * no-argument constructor, so the defaults of -1, 0 and empty strings remain whenever a key is
 * missing.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

/**
 * キャンペーンバナー. Dates are "yyyy-MM-dd HH:mm:ss" strings.
 */
class CampaignBannerModel : BaseModel() {
    @SerializedName("campaign_list_id")
    private var campaignListId: Int = -1
    @SerializedName("register_date")
    private var registerDate: String = ""
    @SerializedName("update_date")
    private var updateDate: String = ""
    @SerializedName("delete_date")
    private var deleteDate: String = ""
    @SerializedName("product_detail_id")
    private var productDetailId: Int = -1
    /**
     * Unlike productDetailId, this id is a nullable String.
     */
    @SerializedName("product_option_detail_id")
    private var productOptionDetailId: String? = null
    private var name: String? = null
    private var amount: Int = 0
    private var percent: Int = 0
    @SerializedName("start_date")
    private var startDate: String = ""
    @SerializedName("expiration_date")
    private var expirationDate: String = ""
    private var image: String? = null
    private var location: String? = null
    @SerializedName("delete_flg")
    private var deleteFlg: Int = 0

    /**
     * These are plain functions rather than properties. Private fields get no generated getters,
     * so these names do not clash on the JVM.
     */
    fun getCampaignListId() = campaignListId
    fun getRegisterDate() = registerDate
    fun getUpdateDate() = updateDate
    fun getDeleteDate() = deleteDate
    fun getProductDetailId() = productDetailId
    fun getProductOptionDetailId() = productOptionDetailId
    fun getName() = name
    fun getAmount() = amount
    fun getPercent() = percent
    fun getStartDate() = startDate
    fun getExpirationDate() = expirationDate
    fun getImage() = image
    fun getLocation() = location
    fun getDeleteFlg() = deleteFlg
}
