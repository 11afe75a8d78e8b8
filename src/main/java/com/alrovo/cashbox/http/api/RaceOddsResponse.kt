/*
 * Holds race odds decoded with kotlinx.serialization, mapping snake_case JSON keys onto maps of
 * odds kept as strings. Trifecta odds are split into one map per first-place runner. The lookup
 * methods build "p"-prefixed keys, parse the text to Double, and return null instead of throwing.
 */
package com.alrovo.cashbox.http.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property without a default must be present in the JSON, so only trifecta_bets_7 and
 * trifecta_bets_8 may be left out.
 */
@Serializable
data class RaceOddsResponse(
    @SerialName("event_date")
    val eventDate: String,

    @SerialName("event_date_ts")
    val eventDateTs: Long,

    @SerialName("main_bets")
    val mainBets: Map<String, MainBet>,

    @SerialName("extra_bets")
    val extraBets: Map<String, String>,

    @SerialName("exacta_bets")
    val exactaBets: Map<String, Map<String, String>>,

    @SerialName("trifecta_bets_1")
    val trifectaBets1: Map<String, Map<String, String>>,

    @SerialName("trifecta_bets_2")
    val trifectaBets2: Map<String, Map<String, String>>,

    @SerialName("trifecta_bets_3")
    val trifectaBets3: Map<String, Map<String, String>>,

    @SerialName("trifecta_bets_4")
    val trifectaBets4: Map<String, Map<String, String>>,

    @SerialName("trifecta_bets_5")
    val trifectaBets5: Map<String, Map<String, String>>,

    @SerialName("trifecta_bets_6")
    val trifectaBets6: Map<String, Map<String, String>>,

    @SerialName("trifecta_bets_7")
    val trifectaBets7: Map<String, Map<String, String>>? = null,

    @SerialName("trifecta_bets_8")
    val trifectaBets8: Map<String, Map<String, String>>? = null,

    @SerialName("lowest_odds")
    val lowestOdds: Map<String, String>
) {
    /**
     * Odds sit under "p"-prefixed keys. (3, 1, 4) reads trifecta_bets_3["p1"]["p4"]. A first
     * outside 1 to 8, a missing key or a non-numeric odds string gives null.
     */
    fun getTrifectaOdd(first: Int, second: Int, third: Int): Double? {
        // Absent tables 7 and 8 take the same early return as a first outside 1 to 8.
        val bets = when (first) {
            1 -> trifectaBets1
            2 -> trifectaBets2
            3 -> trifectaBets3
            4 -> trifectaBets4
            5 -> trifectaBets5
            6 -> trifectaBets6
            7 -> trifectaBets7
            8 -> trifectaBets8
            else -> null
        } ?: return null
        return bets["p$second"]?.get("p$third")?.toDoubleOrNull()
    }

    /**
     * (2, 5) reads exactaBets["p2"]["p5"], and a missing key or non-numeric text gives null.
     */
    fun getExactaOdd(first: Int, second: Int): Double? {
        return exactaBets["p$first"]?.get("p$second")?.toDoubleOrNull()
    }

    /**
     * Reads the MainBet stored under "p$part"; a missing runner or unparsable text gives null.
     */
    fun getWinOdd(part: Int): Double? {
        return mainBets["p$part"]?.winOdds?.toDoubleOrNull()
    }
}
