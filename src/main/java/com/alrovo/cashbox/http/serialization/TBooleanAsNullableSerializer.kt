package com.alrovo.cashbox.http.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// Reads "t" as true and any other string as null; writes true as "t" and anything else as null
internal object TBooleanAsNullableSerializer : KSerializer<Boolean?> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("TBooleanAsNullable", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Boolean? {
        // Every string other than "t" decodes to null, so false is never produced.
        return if (decoder.decodeString() == "t") true else null
    }

    override fun serialize(encoder: Encoder, value: Boolean?) {
        if (value == true) {
            encoder.encodeString("t")
        } else {
            // Both false and null encode as null, so false does not round-trip.
            encoder.encodeNull()
        }
    }
}
