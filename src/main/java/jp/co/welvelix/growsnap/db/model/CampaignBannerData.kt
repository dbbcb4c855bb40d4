/*
 * Holds one campaign banner row for local storage in Realm, keyed by campaignListId. A banner is
 * built either empty through the no-argument constructor or from an API CampaignBannerModel. In
 * the model case, parseDate turns the five date strings into Date values and every other value is
 * copied as it is. Fields are private and are read or written only through the paired get and set
 * methods. A date that cannot be parsed is stored as null rather than stopping the build.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.co.welvelix.growsnap.api.model.CampaignBannerModel

/**
 * Realm maps each field of this open RealmObject subclass to a column. campaignListId is the
 * primary key, so two banners with the same id are the same stored row.
 */
open class CampaignBannerData : RealmObject {
    /*
     * Column
     */
    @PrimaryKey
    private var campaignListId: Int = 0

    private var updateDate: Date? = null

    private var registerDate: java.util.Date? = null

    private var deleteDate: Date? = null

    private var productDetailId: Int = 0

    private var productOptionDetailId: String? = null

    private var name: String? = null

    private var amount: Int = 0

    private var percent: Int = 0

    private var startDate: Date? = null

    private var expirationDate: Date? = null

    private var image: String? = null

    private var location: String? = null

    private var deleteFlg: Int = 0

    /*
     * Initializer
     */
    init {
        // Runs at the start of both secondary constructors, through super() in one and this() in
        // the other. An instance made with the no-argument constructor therefore carries -1 in
        // both ids instead of 0 until a setter changes them.
        campaignListId = -1
        productDetailId = -1
    }

    /*
     * Getter/Setter
     */
    /**
     * @return campaignListId
     */
    fun getCampaignListId(): Int {
        return campaignListId
    }

    fun setCampaignListId(campaignListId: Int) {
        this.campaignListId = campaignListId
    }

    /**
     * @return registerDate
     */
    fun getRegisterDate(): java.util.Date? {
        return registerDate
    }

    fun setRegisterDate(registerDate: Date?) {
        this.registerDate = registerDate
    }

    /**
     * @return updateDate
     */
    fun getUpdateDate(): Date? {
        return updateDate
    }

    fun setUpdateDate(updateDate: Date?) {
        this.updateDate = updateDate
    }

    /**
     * @return deleteDate
     */
    fun getDeleteDate(): Date? {
        return deleteDate
    }

    fun setDeleteDate(deleteDate: Date?) {
        this.deleteDate = deleteDate
    }

    /**
     * @return productDetailId
     */
    fun getProductDetailId(): Int {
        return productDetailId
    }

    fun setProductDetailId(productDetailId: Int) {
        this.productDetailId = productDetailId
    }

    /**
     * @return productOptionDetailId
     */
    fun getProductOptionDetailId(): String? {
        return productOptionDetailId
    }

    fun setProductOptionDetailId(productOptionDetailId: String?) {
        this.productOptionDetailId = productOptionDetailId
    }

    /**
     * @return name
     */
    fun getName(): String? {
        return name
    }

    fun setName(name: String?) {
        this.name = name
    }

    /**
     * @return amount
     */
    fun getAmount(): Int {
        return amount
    }

    fun setAmount(amount: Int) {
        this.amount = amount
    }

    /**
     * @return percent
     */
    fun getPercent(): Int {
        return percent
    }

    fun setPercent(percent: Int) {
        this.percent = percent
    }

    /**
     * @return startDate
     */
    fun getStartDate(): Date? {
        return startDate
    }

    fun setStartDate(startDate: Date?) {
        this.startDate = startDate
    }

    /**
     * @return expirationDate
     */
    fun getExpirationDate(): Date? {
        return expirationDate
    }

    fun setExpirationDate(expirationDate: Date?) {
        this.expirationDate = expirationDate
    }

    /**
     * @return image
     */
    fun getImage(): String? {
        return image
    }

    fun setImage(image: String?) {
        this.image = image
    }

    /**
     * @return location
     */
    fun getLocation(): String? {
        return location
    }

    fun setLocation(location: String?) {
        this.location = location
    }

    /**
     * @return deleteFlg
     */
    fun getDeleteFlg(): Int {
        return deleteFlg
    }

    fun setDeleteFlg(deleteFlg: Int) {
        this.deleteFlg = deleteFlg
    }

    /*
     * Constructor
     */
    constructor() : super() {}

    /**
     * Delegates to the no-argument constructor first, so the init defaults are in place before
     * each setter below replaces them with the model's values. The five date strings (register,
     * update, delete, start, expiration) go through parseDate, and the rest are copied unchanged.
     */
    constructor(campaignBannerModel: CampaignBannerModel) : this() {
        this.setCampaignListId(campaignBannerModel.getCampaignListId())
        this.setRegisterDate(parseDate(campaignBannerModel.getRegisterDate()))
        this.setUpdateDate(parseDate(campaignBannerModel.getUpdateDate()))
        this.setDeleteDate(parseDate(campaignBannerModel.getDeleteDate()))
        this.setProductDetailId(campaignBannerModel.getProductDetailId())
        this.setProductOptionDetailId(campaignBannerModel.getProductOptionDetailId())
        this.setName(campaignBannerModel.getName())
        this.setAmount(campaignBannerModel.getAmount())
        this.setPercent(campaignBannerModel.getPercent())
        this.setStartDate(parseDate(campaignBannerModel.getStartDate()))
        this.setExpirationDate(parseDate(campaignBannerModel.getExpirationDate()))
        this.setImage(campaignBannerModel.getImage())
        this.setLocation(campaignBannerModel.getLocation())
        this.setDeleteFlg(campaignBannerModel.getDeleteFlg())
    }

    /*
     * Method
     */
    private fun parseDate(dateStr: String): java.util.Date? {
        // A new formatter is made on each call. The pattern needs both date and time, so a string
        // holding only the date part, or an empty string, makes parse throw and the method returns
        // null. Parsing uses the device's default time zone.
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN)
        var result: java.util.Date? = null
        try {
            // Any exception is swallowed here, including the ParseException for text that does not
            // match the pattern. result then stays null.
            result = df.parse(dateStr)
        } catch (e: Exception) {
        }

        return result
    }
}
