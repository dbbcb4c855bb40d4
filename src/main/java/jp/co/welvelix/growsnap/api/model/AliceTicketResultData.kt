/*
 * Holds ticket result flags. It has no SerializedName annotations, so JSON keys must match these
 * camel-case names exactly.
 */
package jp.co.welvelix.growsnap.api.model

class AliceTicketResultData {
    var registerAliceTicketFlg = false
    var registerTicket = false
    var registerHistory = false
    var expireDate : String? = null
    var registerNotify = false
}
