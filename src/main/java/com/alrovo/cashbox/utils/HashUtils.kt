/*
 * Hashes a UTF-8 string with MD5, or a file with SHA-256, through MessageDigest. Both render the
 * digest with one shared hex helper, giving 32 characters for MD5 and 64 for SHA-256.
 */
package com.alrovo.cashbox.utils

import java.io.File
import java.security.MessageDigest

/**
 * Hex digests in lower case.
 */
object HashUtils {
    fun md5Hex(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).toHex()

    // Reads the file in chunks, so a large APK is never held in memory whole.
    fun sha256Hex(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        return digest.digest().toHex()
    }

    /**
     * Each byte prints as two digits, with negative bytes shown unsigned: 10 gives "0a" and -1
     * gives "ff".
     */
    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }
}
