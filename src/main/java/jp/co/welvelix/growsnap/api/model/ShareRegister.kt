/*
 * Wraps a single URL string, which is empty until a value is assigned.
 */
package jp.co.welvelix.growsnap.api.model

class ShareRegister : BaseModel() {
    var url: String = ""
}
