/*
 * Open, so that each reply model inherits the code, message and status fields that Gson fills.
 */
package jp.co.welvelix.growsnap.api.model

/**
 * Common part of every API reply. status 600 carries a message the app shows as an alert.
 */
open class BaseModel {
    var code: String? = null
    var message: String? = null
    var status: Int? = null
}
