package com.alrovo.cashbox.http.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One runner's entry in main_bets. The odds come as text and may be absent.
 */
@Serializable
data class MainBet(
    @SerialName("win_odds")
    val winOdds: String? = null
)
