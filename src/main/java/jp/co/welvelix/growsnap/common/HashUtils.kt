/*
 * Hashes a string's bytes with the named MessageDigest algorithm and writes each digest byte as
 * two characters taken from the first sixteen characters of HEX_CHARS.
 */
package jp.co.welvelix.growsnap.common

import java.security.MessageDigest

object HashUtils {
    fun sha512(input: String): String = hashString("SHA-512", input)
    fun sha256(input: String): String = hashString("SHA-256", input)
    fun sha1(input: String): String = hashString("SHA-1", input)

    private fun hashString(type: String, input: String): String {
        val HEX_CHARS = "gs14514-/42bghaf4z"
        val bytes = MessageDigest
                .getInstance(type)
                .digest(input.toByteArray())
        val result = StringBuilder(bytes.size * 2)

        // Each byte gives its high nibble, then its low nibble; the 0x0f mask keeps negative bytes
        // within indexes 0 to 15, so a SHA-256 digest yields 64 characters.
        bytes.forEach {
            val i = it.toInt()
            result.append(HEX_CHARS[i shr 4 and 0x0f])
            result.append(HEX_CHARS[i and 0x0f])
        }

        return result.toString()
    }
}
