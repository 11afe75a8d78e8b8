package com.alrovo.cashbox.http.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Reads a double from a string, dropping spaces and commas and accepting the
 * Unicode minus sign; blank or unparsable input gives null.
 */
object SafeDoubleSerializer : KSerializer<Double?> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("FlexibleDouble", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: Double?) {
        // Null is written as an empty string, which deserialize turns back into null.
        encoder.encodeString(value?.toString() ?: "")
    }
    override fun deserialize(decoder: Decoder): Double? {
        val raw = decoder.decodeString().trim()
        if (raw.isEmpty()) return null
        // Commas are treated as thousands separators and the Unicode minus becomes ASCII, so
        // "−1,234.5" reads as -1234.5.
        val cleaned = raw.replace(" ", "").replace(",", "").replace("\u2212", "-")
        return cleaned.toDoubleOrNull()
    }
}
