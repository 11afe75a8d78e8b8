package com.alrovo.cashbox.http.api

import kotlinx.serialization.Serializable

/**
 * The event id whose race odds getRaceBets returns.
 */
@Serializable
data class RaceBetsRequest(
    val event: String
)
