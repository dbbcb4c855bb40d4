/*
 * Builds the absolute URLs that the app opens in web views. Each getter reads a format string from
 * resources, fills in the web server host, and appends query parameters that identify the
 * signed-in account: accountListId, a hash of that id plus the Cognito user id, and, for most
 * pages, the app and OS versions. Nothing is cached. Every access re-reads resources and the
 * application's user, so a change of user shows up at once. The context's applicationContext must
 * be a GrowsnapApplication, or the id getters throw ClassCastException.
 */
package jp.co.welvelix.growsnap.common

import android.content.Context
import android.os.Build

import java.net.URLEncoder
import java.security.MessageDigest

import jp.co.welvelix.growsnap.R

/**
 * Holds only the Context. All URLs are derived from it on demand, so one instance can be reused
 * across user changes.
 */
class WebViewRequest(val context: Context) {
    companion object {
        /**
         * Lookup table indexed by a nibble value from 0 to 15, used by getHash to emit hex
         * characters.
         */
        private val chars = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')
    }
    /**
     * Re-resolved on every access and passed as the first format argument of each URL template.
     */
    private val webServerHost: String
        get() = getStringFromResource(R.string.webServerHost)

    /**
     * Every query value goes through encode, so reserved characters in ids or versions cannot
     * break the query string.
     */
    val orderURL: String get() = String.format(context.resources.getString(R.string.orderUrl), this.webServerHost) +
            "?accountListId=" + encode(accountListId) +
            "&hash=" + encode(hash) +
            "&app_version=" + encode(appVersion) +
            "&os_version=" + encode(osVersion)

    /**
     * The caller's url is inserted raw between the template and the "?" that starts the query. It
     * is not encoded, so it must be a path with no query of its own.
     */
    fun getRepageOrderURL(url: String): String = String.format(context.resources.getString(R.string.orderUrl), this.webServerHost) +
            url +
            "?accountListId=" + encode(accountListId) +
            "&hash=" + encode(hash) +
            "&app_version=" + encode(appVersion) +
            "&os_version=" + encode(osVersion)

    /**
     * Joins with "&" instead of "?", so url must already start a query. For example, "/x?step=2"
     * yields ".../x?step=2&accountListId=...".
     */
    fun getRepageOrderWithParamURL(url: String): String = String.format(context.resources.getString(R.string.orderUrl), this.webServerHost) +
            url +
            "&accountListId=" + encode(accountListId) +
            "&hash=" + encode(hash) +
            "&app_version=" + encode(appVersion) +
            "&os_version=" + encode(osVersion)

    /**
     * The item value is encoded and placed last, after the common account and version parameters.
     */
    fun getTicketSelectURL(item: String): String = String.format(context.resources.getString(R.string.orderItemUrl), this.webServerHost) +
            "?accountListId=" + encode(accountListId) +
            "&hash=" + encode(hash) +
            "&app_version=" + encode(appVersion) +
            "&os_version=" + encode(osVersion) +
            "&item=" + encode(item)

    /**
     * With the default empty keyword, "&keyword=" is still sent with an empty value. This URL
     * carries no version parameters.
     */
    fun getThemeSearchURL(keyword: String = ""): String = String.format(context.resources.getString(R.string.themeSearchUrl), this.webServerHost) +
            "?accountListId=" + encode(accountListId) +
            "&hash=" + encode(hash) +
            "&keyword=" + encode(keyword)

    val themeURL: String get() = String.format(context.resources.getString(R.string.themeUrl), this.webServerHost) +
            "?accountListId=" + encode(accountListId) +
            "&hash=" + encode(hash)

    /**
     * The fixed flags are appended as literal text because they contain nothing that needs
     * escaping.
     */
    fun getCanBackThemeURL(): String = String.format(context.resources.getString(R.string.themeUrl), this.webServerHost) +
            "?accountListId=" + encode(accountListId) +
            "&hash=" + encode(hash) +
            "&photoSelect=1&notNenga=1"

    val newThemeURL: String get() = String.format(context.resources.getString(R.string.themeNewsUrl), this.webServerHost) +
            "?accountListId=" + encode(accountListId) +
            "&hash=" + encode(hash)

    val myPageURL: String get() = String.format(context.resources.getString(R.string.mypageUrl), this.webServerHost) +
            "?accountListId=" + encode(accountListId) +
            "&hash=" + encode(hash) +
            "&app_version=" + encode(appVersion) +
            "&os_version=" + encode(osVersion)

    val mailAddressChangeURL: String get() = String.format(context.resources.getString(R.string.mailAddressChangeUrl), this.webServerHost) +
            "?accountListId=" + encode(accountListId) +
            "&hash=" + encode(hash) +
            "&app_version=" + encode(appVersion) +
            "&os_version=" + encode(osVersion)

    val familySettingURL: String get() = String.format(context.resources.getString(R.string.familySettingUrl), this.webServerHost) +
            "?accountListId=" + encode(accountListId) +
            "&hash=" + encode(hash)

    val tagSettingURL: String get() = String.format(context.resources.getString(R.string.tagSettingUrl), this.webServerHost) +
            "?accountListId=" + encode(accountListId) +
            "&hash=" + encode(hash)

    val orderHistoryURL: String get() = String.format(context.resources.getString(R.string.orderHistoryUrl), this.webServerHost) +
            "?accountListId=" + encode(accountListId) +
            "&hash=" + encode(hash) +
            "&app_version=" + encode(appVersion) +
            "&os_version=" + encode(osVersion)

    val orderCalendarHistoryURL: String get() = String.format(context.resources.getString(R.string.orderCalendarHistoryUrl), this.webServerHost) +
            "?accountListId=" + encode(accountListId) +
            "&hash=" + encode(hash) +
            "&app_version=" + encode(appVersion) +
            "&os_version=" + encode(osVersion)

    val reorderURL: String get() = String.format(context.resources.getString(R.string.reorderUrl), this.webServerHost) +
            "?accountListId=" + encode(accountListId) +
            "&hash=" + encode(hash) +
            "&app_version=" + encode(appVersion) +
            "&os_version=" + encode(osVersion)

    fun getDeliveryAddressURL(): String = String.format(context.resources.getString(R.string.deliveryAddressUrl), this.webServerHost) +
            "?accountListId=" + encode(accountListId) +
            "&hash=" + encode(hash) +
            "&app_version=" + encode(appVersion) +
            "&os_version=" + encode(osVersion)

    /**
     * These static pages get only the host substitution, with no account, hash or version
     * parameters.
     */
    val fAQURL: String get() = "" + String.format(context.resources.getString(R.string.faqUrl), this.webServerHost)

    val inquiryURL: String get() = "" + String.format(context.resources.getString(R.string.inquiryUrl), this.webServerHost)

    val guideURL: String get() = "" + String.format(context.resources.getString(R.string.guideUrl), this.webServerHost)

    val ruleURL: String get() = "" + String.format(context.resources.getString(R.string.ruleUrl), this.webServerHost)

    val lawURL: String get() = "" + String.format(context.resources.getString(R.string.lawUrl), this.webServerHost)

    val privacyURL: String get() = "" + String.format(context.resources.getString(R.string.privacyUrl), this.webServerHost)

    val companyURL: String get() = "" + String.format(context.resources.getString(R.string.companyUrl), this.webServerHost)

    /**
     * This template takes two format arguments, the host and then a path read from a separate
     * resource.
     */
    val convertRomanURL: String get() = "" + String.format(context.resources.getString(R.string.convertRomanServerUrl), this.webServerHost, getStringFromResource(R.string.convertRomanPath))

    /**
     * Built with a StringBuilder in the same parameter order as the other order URLs. growsnapId 5
     * ends with "&defaultGrowsnapId=5", while growsnapId 0 ends with
     * "&defaultGrowsnapId=0&appDirect=1".
     */
    fun getOrderCalendarURL(growsnapId: Int): String {
        val sb = StringBuilder()
        sb.append(String.format(context.resources.getString(R.string.orderCalendarURL), this.webServerHost))
        sb.append("?accountListId=")
        sb.append(encode(accountListId))
        sb.append("&hash=")
        sb.append(encode(hash))
        sb.append("&app_version=")
        sb.append(encode(appVersion))
        sb.append("&os_version=")
        sb.append(encode(osVersion))
        sb.append("&defaultGrowsnapId=")
        sb.append(encode(growsnapId.toString()))

        if (growsnapId == 0) {
            sb.append("&appDirect=1")
        }

        return sb.toString()
    }

    /**
     * appDirect is appended without encode because an Int's decimal form holds only digits and
     * possibly "-", none of which need escaping.
     */
    fun getOrderNengaURL(item: String, appDirect: Int): String = String.format(context.resources.getString(R.string.orderItemUrl), this.webServerHost) +
            "?item=" + encode(item) +
            "&appDirect=" + appDirect +
            "&accountListId=" + encode(accountListId) +
            "&hash=" + encode(hash) +
            "&app_version=" + encode(appVersion) +
            "&os_version=" + encode(osVersion)

    val shareSettingsURL: String get() = String.format(context.resources.getString(R.string.shareSettingUrl), this.webServerHost) +
            "?accountListId=" + encode(accountListId) +
            "&hash=" + encode(hash) +
            "&app_version=" + encode(appVersion) +
            "&os_version=" + encode(osVersion)

    /**
     * URLEncoder applies form encoding, so a space becomes "+" and non-ASCII characters become
     * percent-escaped UTF-8 bytes. For example, "a b" becomes "a+b".
     */
    private fun encode(str: String): String {
        return URLEncoder.encode(str, "utf-8")
    }

    /**
     * Read through the application's user on every call and turned into a string with toString.
     */
    private val accountListId: String
        get() = ((context.applicationContext) as GrowsnapApplication).user.accountListId.toString()

    private val cognitoUserId: String
        get() = ((context.applicationContext) as GrowsnapApplication).user.cognitoUserId

    /**
     * Recomputed on each access from the current accountListId and cognitoUserId, so it always
     * matches the ids sent alongside it.
     */
    private val hash: String
        get() = getHash(this.accountListId, this.cognitoUserId)

    // Lower-case hex MD5 digest of the concatenated keys
    private fun getHash(key1: String, key2: String): String {
        val hash = MessageDigest.getInstance("md5")
        // The two keys are joined with no separator and hashed as UTF-8 bytes.
        hash.update((key1 + key2).toByteArray(charset("utf-8")))
        val messageDigest = hash.digest()
        // An MD5 digest is 16 bytes, and each byte becomes two hex characters, so 32 is the exact
        // final length.
        val result = StringBuilder(32)
        for (b in messageDigest) {
            // toInt() sign-extends negative bytes, so the mask after shr(4) is needed to keep only
            // the high nibble. For byte 0xff, toInt gives -1, shr(4) gives -1, and masking gives
            // 15, which writes "f". The low nibble likewise gives "f", so the pair is "ff".
            result.append(chars[b.toInt().shr(4).and(0xf)])
            result.append(chars[b.toInt().and(0xf)])
        }
        return result.toString()
    }

    /**
     * Obtained through getAppVersion on every access, so no value is cached.
     */
    private val appVersion: String
        get() = getAppVersion()

    private val osVersion: String
        get() {
            // Joins the release and incremental build strings with a dot. For example, "13" and
            // "ABC" give "13.ABC", which is then encoded where it is used.
            return Build.VERSION.RELEASE + "." + Build.VERSION.INCREMENTAL
        }
}
