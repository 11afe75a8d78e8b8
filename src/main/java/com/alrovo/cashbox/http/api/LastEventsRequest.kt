/*
 * Serializable request body; gameId is sent under the JSON key game_id, and cnt keeps its name.
 */
package com.alrovo.cashbox.http.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LastEventsRequest(@SerialName("game_id") val gameId: String, val cnt: Int)
