/*
 * Every call after the first returns the stored id. Only the first call draws random bytes, fixes
 * their flag bits and saves the result.
 */
package com.alrovo.cashbox.utils

import android.content.Context
import androidx.core.content.edit
import java.security.SecureRandom

/**
 * Apps cannot read the hardware MAC address, so the device is named by a MAC-shaped id made of
 * random bytes on first use and kept in the app's preferences, stable until the app data is cleared.
 */
object DeviceIdentification {
    private const val PREFS = "device_identification"
    private const val KEY_ID = "mac_like_id"

    fun getMacLikeId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.getString(KEY_ID, null)?.let { return it }
        // Example of the bit fix that follows: a first byte of 0x31 becomes 0x33 when bit 0x02 is
        // set, then 0x32 when bit 0x01 is cleared.
        val bytes = ByteArray(6).also { SecureRandom().nextBytes(it) }
        // Locally administered, unicast, as randomized MAC addresses are.
        bytes[0] = ((bytes[0].toInt() or 0x02) and 0xFE).toByte()
        // Each byte prints as two upper-case hex digits joined by colons, giving the form
        // "32:A1:07:FF:10:9C".
        val id = bytes.joinToString(":") { "%02X".format(it) }
        prefs.edit { putString(KEY_ID, id) }
        return id
    }
}
