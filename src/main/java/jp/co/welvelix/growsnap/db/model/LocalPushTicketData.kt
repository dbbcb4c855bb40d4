/*
 * Stores a push ticket for one account in Realm, keyed by the ticket id, combining the account id
 * passed in with the model's text and its two timestamps parsed as UTC instants.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import jp.co.welvelix.growsnap.api.model.LocalPushTicketModel

open class LocalPushTicketData() : RealmObject() {
    @PrimaryKey
    var accountTicketId: Int = -1

    var accountListId: Int = -1

    var notificationDate: Date? = null

    var expireDate: Date? = null

    var title: String? = null

    var summary: String? = null

    constructor(accountListId: Int, localPushTicketModel: LocalPushTicketModel) : this() {
        accountTicketId = localPushTicketModel.accountTicketId

        this.accountListId = accountListId

        // Although both text fields are nullable, this constructor always stores non-null strings,
        // empty when the model has none.
        title = localPushTicketModel.title ?: ""
        summary = localPushTicketModel.summary ?: ""

        notificationDate = parseDate(localPushTicketModel.notificationDate)
        expireDate = parseDate(localPushTicketModel.expireDate)
    }

    private fun parseDate(dateStr: String?): Date? {
        // 'Z' is matched as a literal character, not as a zone offset, so the formatter's time zone
        // is set to UTC explicitly.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.JAPAN)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return try {
            // The text must include milliseconds; a timestamp without them, or null, fails and
            // yields null.
            dateFormat.parse(dateStr)
        } catch (ex: Exception) {
            null
        }
    }
}
