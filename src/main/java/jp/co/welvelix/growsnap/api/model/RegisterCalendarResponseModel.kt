/*
 * Holds insertId from a calendar registration response; it is -1 if absent.
 */
package jp.co.welvelix.growsnap.api.model

class RegisterCalendarResponseModel : BaseModel() {
    var insertId: Int = -1
}
