/*
 * Serializable response holding three string-to-double maps under prefixed JSON keys.
 */
package com.alrovo.cashbox.http.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class L100V3Response(
    @SerialName("l100v3-quiniela") val quiniela: Map<String, Double> = emptyMap(),
    @SerialName("l100v3-pale") val pale: Map<String, Double> = emptyMap(),
    @SerialName("l100v3-tripleta") val tripleta: Map<String, Double> = emptyMap(),
)
