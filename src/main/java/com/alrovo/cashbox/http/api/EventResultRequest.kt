/*
 * Serializable body pairing a game ID with an event ID, sent under the JSON keys game_id and
 * event_id.
 */
package com.alrovo.cashbox.http.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EventResultRequest(
    @SerialName(value = "game_id")
    val gameId: String,
    @SerialName(value = "event_id")
    val eventId: String,
)
