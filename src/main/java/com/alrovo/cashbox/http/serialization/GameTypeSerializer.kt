/*
 * Converts GameType to and from a plain string, matching entry names case-insensitively when
 * decoding and mapping any unmatched name to UNKNOWN instead of failing.
 */
package com.alrovo.cashbox.http.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object GameTypeSerializer : KSerializer<GameType> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("GameType", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): GameType {
        val value = decoder.decodeString()
        // Example: "race8" yields RACE8, while "race9" yields UNKNOWN.
        return GameType.entries.find { it.name.equals(value, ignoreCase = true) }
            ?: GameType.UNKNOWN
    }

    override fun serialize(encoder: Encoder, value: GameType) {
        // Writes the declared upper-case name, so a decoded "keno" is written back as "KENO".
        encoder.encodeString(value.name)
    }
}
