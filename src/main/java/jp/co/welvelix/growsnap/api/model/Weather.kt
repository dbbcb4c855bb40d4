/*
 * A weather entry with a display name and an icon string.
 */
package jp.co.welvelix.growsnap.api.model

class Weather : BaseModel() {
    var name: String = ""
    var icon: String = ""
}
