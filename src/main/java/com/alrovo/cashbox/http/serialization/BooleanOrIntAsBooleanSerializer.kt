/*
 * Reads a Boolean leniently from JSON, accepting real booleans, integers (nonzero means true) or a
 * small set of yes/no words, and always writes a plain boolean.
 */
package com.alrovo.cashbox.http.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull

object BooleanOrIntAsBooleanSerializer : KSerializer<Boolean> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("BooleanOrIntAsBoolean", PrimitiveKind.BOOLEAN)

    override fun serialize(encoder: Encoder, value: Boolean) {
        encoder.encodeBoolean(value)
    }

    override fun deserialize(decoder: Decoder): Boolean {
        // Formats other than JSON use the ordinary strict boolean decode.
        val jd = decoder as? JsonDecoder ?: return decoder.decodeBoolean()
        val el = jd.decodeJsonElement()
        // Objects and arrays give false instead of failing.
        val prim = el as? JsonPrimitive ?: return false
        prim.booleanOrNull?.let { return it }
        // Quoted numbers are also matched here, so "2" gives true and "0" gives false.
        prim.intOrNull?.let { return it != 0 }
        val s = prim.content.trim().lowercase()
        // Anything unmatched, such as "maybe", "2.5" or JSON null, ends as false because
        // toIntOrNull returns null.
        return when (s) {
            "true","ok","success","t","y","yes" -> true
            "false","fail","failed","f","n","no" -> false
            else -> (prim.content.toIntOrNull() ?: 0) != 0
        }
    }
}
