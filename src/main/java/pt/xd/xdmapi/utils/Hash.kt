/*
 * Turns text into the lowercase hex of its SHA-256 digest, two digits per byte, always 64
 * characters.
 */
package pt.xd.xdmapi.utils

import java.security.MessageDigest

/**
 * Password hashes as users are stored and compared: SHA-256 of the UTF-8 text, as lowercase hex.
 */
object Hash {
    @JvmStatic
    fun GetSHA256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
