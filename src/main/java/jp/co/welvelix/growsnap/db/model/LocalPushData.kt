/*
 * Stores a local push notice from the API in Realm, keyed by its list id, with its three date
 * strings parsed as date-only values and null text replaced by empty strings.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.co.welvelix.growsnap.api.model.LocalPushModel

open class LocalPushData() : RealmObject() {
    @PrimaryKey
    var localPushListId: Int = -1

    var registerDate: Date? = null

    var updateDate: Date? = null

    var deleteDate: Date? = null

    var title: String = ""

    var summary: String = ""

    var deleteFlg: Boolean = false

    constructor(localPushModel: LocalPushModel) : this() {
        localPushListId = localPushModel.localPushListId

        registerDate = parseDate(localPushModel.registerDate)
        updateDate = parseDate(localPushModel.updateDate)
        deleteDate = parseDate(localPushModel.deleteDate)

        title = localPushModel.title ?: ""
        summary = localPushModel.summary ?: ""
        deleteFlg = localPushModel.deleteFlg
    }

    /**
     * A null or unparsable string makes parse throw, and the catch turns that into null; a fresh
     * formatter per call means no SimpleDateFormat instance is shared.
     */
    private fun parseDate(dateStr: String?): Date? {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
        return try {
            dateFormat.parse(dateStr)
        } catch (ex: Exception) {
            null
        }
    }
}
