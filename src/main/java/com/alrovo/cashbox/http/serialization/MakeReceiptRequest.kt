/*
 * Serializable request model holding a bill, game, response type and list of bets; SerialName maps
 * snake_case serialized names onto the Kotlin properties.
 */
package com.alrovo.cashbox.http.serialization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MakeReceiptRequest(
    val bill: String,
    val game: String,
    @SerialName("response_type") val responseType: String,
    val bets: List<Bet>,
) {

    /**
     * Only betAlias has a default, so input lacking bet_alias still decodes, while every other
     * field is required.
     */
    @Serializable
    data class Bet(
        val bet: String,
        @SerialName("bet_value") val betValue: String,
        @SerialName("bet_alias") val betAlias: String = "",
        val event: String,
        @SerialName("public_event") val publicEvent: String
    )
}
