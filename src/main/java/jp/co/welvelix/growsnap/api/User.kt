/*
 * Process-wide user values; reading any before assignment throws
 * UninitializedPropertyAccessException.
 */
package jp.co.welvelix.growsnap.api

object User {
    lateinit var userId: String
    lateinit var email: String
    lateinit var password: String
}
